/*
 * Finds the signing data of an APK file. findCentralDirOffset scans the file's tail for the ZIP
 * end-of-central-directory record and checks that the central directory ends right at it;
 * readSigningBlock reads the magic and size just before that offset and loads the block they
 * describe. parseBlocks walks its length-and-ID entries through readBlockEntry, keeping version 2
 * and 3 entries with the bytes extractSignedData pulls out, and getApkSignature returns those
 * bytes for the highest version, or asks JarSignatureFinder when none are found. All multi-byte
 * fields are read little-endian by readUnsigned.
 */
package com.telsarix.enginesdk.store_info;

import android.util.Pair;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.SDKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

class SignatureFinder {
    static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";
    private static final String TAG = "SignatureFinder";
    static final byte[] EOCD_MAGIC = {80, 75, 5, 6};
    static final int INT_SIZE = 4;
    static final int LONG_SIZE = 8;
    /**
     * The 22-byte minimum end record plus the largest comment a 16-bit length allows (65535), so
     * the record always lies within this tail.
     */
    static final int MAX_EOCD_SEARCH = 65557;
    static final int EOCD_MIN_SIZE = 22;
    /**
     * Offset inside the end record of the field read as the central directory size; the
     * directory's start offset follows four bytes later.
     */
    static final int CD_OFFSET_FIELD_POS = 12;
    static final int MAGIC_SIZE = 16;
    /**
     * readBlockEntry maps A to version 2 and B to version 3, skips entries with C to F, and stops
     * parsing at any other ID.
     */
    static final int BLOCK_ID_A = 1896449818;
    static final int BLOCK_ID_B = -262969152;
    static final int BLOCK_ID_C = 462663009;
    static final int BLOCK_ID_D = -1091571699;
    static final int BLOCK_ID_E = 1000370060;
    static final int BLOCK_ID_F = 1114793335;

    /**
     * Returns exactly length bytes from offset using one read call, or null when that read returns
     * fewer bytes or an I/O error occurs; an opened stream is closed on every path.
     */
    private byte[] readFileRange(File file, int offset, int length) {
        byte[] bytes = new byte[length];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);

            if (offset > 0) {
                in.getChannel().position(offset);
            }
            final int readBytes = in.read(bytes, 0, length);

            if (readBytes != length)
                return null;
            else
                return bytes;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the central directory's start offset, or -250 when the file is missing or under 22
     * bytes, -253 when the tail cannot be read, and -231 when no end record is found or its fields
     * disagree.
     */
    private int findCentralDirOffset(String path) {
        int offset = 0;

        long fileSize = -1L;
        int startPos = -1;
        int cdOffset = -1;

        File f = new File(path);

        if (f.exists() == false )
            return -250;

        if (f.length() >= EOCD_MIN_SIZE) {
            if (f.length() > MAX_EOCD_SEARCH) {
                offset = MAX_EOCD_SEARCH;
            } else {
                offset = (int)f.length();
            }
        } else {
            return -250;
        }

        fileSize = f.length();
        // Example: a 100000-byte file is scanned over its last 65557 bytes starting at 34443; a
        // 1000-byte file is scanned whole from 0.
        startPos = (int) (fileSize - offset);
        byte[] bytes = readFileRange(f, startPos, offset);
        if (bytes == null) {
            return -253;
        }

        int cdSize = -1;

        // Scanning backward from the last spot a 22-byte record fits finds the end record nearest
        // the file's end; the last index checked is 4.
        int i = offset - EOCD_MIN_SIZE;
        while (i > 0 && i - EOCD_MAGIC.length >= 0) {
            if (bytes[i] == EOCD_MAGIC[0] &&
                    bytes[i + 1] == EOCD_MAGIC[1] &&
                    bytes[i + 2] == EOCD_MAGIC[2] &&
                    bytes[i + 3] == EOCD_MAGIC[3]) {
                cdOffset = startPos + i;

                SDKLogger.log(TAG, "centralDirOffset EOC found!, index : " + i + ", seekStart : " + startPos);

                cdSize = readInt(bytes, i + CD_OFFSET_FIELD_POS);

                // From here startPos holds the central directory start read 16 bytes into the
                // record, no longer the window start.
                i += CD_OFFSET_FIELD_POS + INT_SIZE;
                startPos = readInt(bytes, i);
                break;
            }
            i--;
        }

        if( cdOffset == -1 || cdSize == -1 || startPos == -1 )
            return -231;

        // Example: an end record at 978 with a size of 200 means the directory must start at 778;
        // the stored start must equal that, and 778 is returned.
        int offsetEndOfSignatureSection = cdOffset - cdSize;

        if (startPos != offsetEndOfSignatureSection) {
            return -231;
        }

        return offsetEndOfSignatureSection;
    }

    static private class SignatureBlock {

        private final int schemeVersion;

        private final byte[] block;
        /**
         * Null when extractSignedData rejected the block's length prefixes.
         */
        private final byte[] signature;

        private SignatureBlock(@IntRange(from = 2L, to = 3L) int blockVersion, @Nullable byte[] blockData, @Nullable byte[] signatureData) {
            schemeVersion = blockVersion;
            block = blockData;
            signature = signatureData;
        }

        /**
         * Version of this signuture scheme : 2 => v2, 3 => v3
         *
         * @return version
         */
        public int getBlock() {
            return schemeVersion;
        }

        /**
         * Signed data extracted from the block of this signature scheme
         *
         * @return signed data
         */
        public byte[] getSchemeVersion() {
            return signature;
        }

        /**
         * Raw block of this signature scheme
         *
         * @return block
         */
        public byte[] getSignature() {
            return block;
        }
    }

    /**
     * Follows nested 4-byte length prefixes: the first must be positive and within the array, and
     * each of the next three positive and no larger than the one before. The fourth length's bytes
     * are skipped, two more prefixes are read, and the bytes counted by the last are returned; any
     * failed check gives null.
     */
    private byte[] extractSignedData(byte[] signatureSchemeBlock) {
        int version = readInt(signatureSchemeBlock, 0);
        if (version > signatureSchemeBlock.length || version <= 0) {
            return null;
        }
        int limit = version;

        version = readInt(signatureSchemeBlock, INT_SIZE);
        if (version > limit || version <= 0) {
            return null;
        }
        limit = version;

        version = readInt(signatureSchemeBlock, INT_SIZE * 2);
        if (version > limit || version <= 0) {
            return null;
        }
        limit = version;

        int off = INT_SIZE * 3;
        version = readInt(signatureSchemeBlock, off);
        if (version > limit || version <= 0) {
            return null;
        }

        off += INT_SIZE;
        // Example: a fourth length of 40 puts the next prefix at 56, the final one at 60 and the
        // copied bytes at 64.
        off += version;

        version = readInt(signatureSchemeBlock, off);
        if (version > signatureSchemeBlock.length || version <= 0) {
            return null;
        }
        limit = version;

        version = readInt(signatureSchemeBlock, off += INT_SIZE);
        if (version > limit || version <= 0) {
            return null;
        }

        byte[] signedData = new byte[version];
        System.arraycopy(signatureSchemeBlock, off += INT_SIZE, signedData, 0, version);
        return signedData;
    }

    /**
     * Reads an 8-byte length and a 4-byte ID at startPos, returning position startPos + 8 + length
     * with the parsed block, a null block for a skipped ID, or null for a bad length or unknown
     * ID, which ends parsing.
     */
    private Pair<Integer, SignatureBlock> readBlockEntry(int startPos, byte[] bytes) {
        int startPosTemp = startPos;

        int fieldLen = (int) readLong(bytes, startPosTemp);
        startPosTemp += LONG_SIZE;

        // The length must be non-negative and fit in the buffer minus its own 8 bytes.
        if (fieldLen < 0 || fieldLen > bytes.length - LONG_SIZE) {
            return null;
        }

        int fieldId = readInt(bytes, startPosTemp);
        int blockVersion = 0;
        switch (fieldId) {
            case BLOCK_ID_A:
                blockVersion = 2;
                break;
            case BLOCK_ID_B:
                blockVersion = 3;
                break;
            case BLOCK_ID_C:
            case BLOCK_ID_D:
            case BLOCK_ID_E:
            case BLOCK_ID_F:
                // Skip over blocks that carry no v2/v3 signature
                if (fieldLen < 0) {
                    return null;
                }
                startPosTemp += fieldLen;
                Pair<Integer, SignatureBlock> pair = new Pair<>(Integer.valueOf(startPosTemp), null);
                return pair;
            default:
                return null;
        }

        byte[] block = new byte[fieldLen];
        int dataPos = startPosTemp + INT_SIZE;
        if (fieldLen + dataPos > bytes.length) {
            return null;
        } else {
            System.arraycopy(bytes, dataPos, block, 0, fieldLen);
        }

        byte[] signedData = extractSignedData(block);

        startPosTemp += fieldLen;

        SignatureBlock signatureBlock = new SignatureBlock(blockVersion, block, signedData);
        return new Pair<>(startPosTemp, signatureBlock);
    }

    private int readInt(byte[] bytes, int offset) {
        // Stored values of 2^31 or more come back negative, which the length checks reject.
        return (int) readUnsigned(bytes, offset, INT_SIZE);
    }

    private long readLong(byte[] bytes, int offset) {
        return readUnsigned(bytes, offset, LONG_SIZE);
    }

    private long readUnsigned(byte[] bytes, int offset, int numBytes) {
        long result = 0;

        for (int i = 0; i < numBytes; i++) {
            // Little-endian: bytes 01 02 00 00 give 0x0201, that is 513.
            result |= ((long) (bytes[offset + i] & 0xff)) << (8 * i);
        }

        return result;
    }

    /**
     * Parse the signing block into its component blocks
     *
     * @param signingBlock The signing block
     * @return block list
     */
    public ArrayList<SignatureBlock> parseBlocks(byte[] signingBlock) {

        // Starts at offset 0 and stops when an entry fails to parse, when the next position passes
        // the array end, or when fewer than 12 bytes remain; skipped entries only move the
        // position.
        ArrayList<SignatureBlock> blockList = new ArrayList<>();

        int block_range = 0;
        int endOfBlocks = signingBlock.length;
        int startPos = 0;

        while (true) {
            Pair<Integer, SignatureBlock> result = readBlockEntry(startPos, signingBlock);
            if (result == null) {
                break;
            }
            Pair<Integer, SignatureBlock> integerSignatureBlockPair = result;
            if (integerSignatureBlockPair.second == null) {
                startPos = integerSignatureBlockPair.first;
                block_range = integerSignatureBlockPair.first;
                if (block_range > signingBlock.length) {
                    break;
                }
            } else {
                startPos = integerSignatureBlockPair.first;
                block_range = integerSignatureBlockPair.first;
                if (block_range > signingBlock.length) {
                    break;
                }
                blockList.add(integerSignatureBlockPair.second);
            }
            if (startPos >= endOfBlocks - CD_OFFSET_FIELD_POS) {
                break;
            }
        }

        return blockList;
    }

    /**
     *
     * @param apkPath src apk file
     *
     * @return signature data (v2 or v3), or the v1 signature when neither is found
     */
    public byte[] getApkSignature(String apkPath) {
        // Negative codes from the offset search give null here, before the jar fallback is tried.
        int cdOffset = findCentralDirOffset(apkPath);
        if (cdOffset < 0) {
            return null;
        }

        byte[] signingBlock = readSigningBlock(apkPath, cdOffset);
        byte[] derPublicKey = null;

        // Get the list of signing blocks from V2 or V3 signing
        if (signingBlock != null) {
            ArrayList<SignatureBlock> blockList = parseBlocks(signingBlock);

            // Get the highest signature version used (V2 or V3)
            // Get the public key for this signature
            int maxVersion = -1;
            // Only a strictly higher version replaces the choice, so the first block of each
            // version wins, and a higher version without signed data raises maxVersion but keeps
            // bytes already picked. Example: v2 with data then v3 without returns the v2 bytes.
            for (SignatureBlock block : blockList) {
                int thisVersion = block.getBlock();

                if (thisVersion > maxVersion) {
                    byte[] derBytes = block.getSchemeVersion();

                    if (derBytes == null) {
                        SDKLogger.log(TAG, "No signature for version : " + thisVersion);
                    } else {
                        derPublicKey = derBytes;
                    }
                    maxVersion = thisVersion;
                }
            }
        } else {
            SDKLogger.log(TAG, "No signature block");
        }

        if (derPublicKey == null) {
            SDKLogger.log(TAG, "Scheme v2 and v3 not found, try v1");
            // Reached whenever no block yielded signed data, including when the signing block is
            // missing.
            JarSignatureFinder jarSignatureFinder = new JarSignatureFinder();
            return jarSignatureFinder.readSignature(apkPath);
        }

        return derPublicKey;
    }

    /**
     * Read a signing block
     * @param apkPath   src apk file
     * @param cdOffset  cd offset
     */
    public byte[] readSigningBlock(String apkPath, int cdOffset) {

        // Returns the bytes from the block start up to cdOffset, or null when the magic differs, a
        // read fails or the stored size is out of range.
        byte[] buffer = null;

        File apkFile = new File(apkPath);

        // Read the signing block magic (16 bytes)
        buffer = readFileRange(apkFile, cdOffset - MAGIC_SIZE, MAGIC_SIZE);

        if (buffer == null) {
            return null;
        }

        String magic = new String(buffer);
        if (true == magic.equals(SIG_BLOCK_MAGIC)) {
            buffer = readFileRange(apkFile, cdOffset - MAGIC_SIZE - LONG_SIZE, LONG_SIZE);
            if (buffer == null) {
                return null;
            }

            long blockSizeField = readLong(buffer, 0);
            // The size must be positive and leave room for the leading 8-byte size copy before the
            // block start.
            if (blockSizeField <= 0 || blockSizeField > cdOffset - LONG_SIZE) {
                SDKLogger.log(TAG, "Invalid signing block size : " + blockSizeField);
                return null;
            }

            int signing_block_size = (int) blockSizeField;
            // Example: cdOffset 5000 and size 1000 read bytes 4000 to 4999, holding the entries,
            // then the trailing size at 4976 and the magic at 4984.
            buffer = readFileRange(apkFile, cdOffset - signing_block_size, signing_block_size);
            if (buffer == null) {
                return null;
            }
        } else {
            SDKLogger.log(TAG, "Section magic not matches, magicString : " + magic );
            return null;
        }

        return buffer;
    }
}
