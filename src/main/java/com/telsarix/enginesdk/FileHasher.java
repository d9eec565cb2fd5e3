/*
 * Computes MD5 and SHA-256 digests of byte arrays or files and returns them as lowercase hex
 * strings. The four public methods only choose the algorithm and hand off to one of two private
 * helpers, one for in-memory data and one that streams a file in 1 KB chunks.
 */
package com.telsarix.enginesdk;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileHasher {
    /**
     * Hashes the whole array in one update call, so data must be non-null; an unknown algorithm
     * makes MessageDigest.getInstance throw.
     */
    private static String digestBytes(byte[] data, String algorithm) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        StringBuilder sb = new StringBuilder();
        messageDigest.update(data, 0, data.length);
        for (byte b : messageDigest.digest()) {
            // Each byte becomes exactly two hex digits, negatives included, so -1 gives "ff" and
            // 10 gives "0a"; an MD5 result is thus 32 characters and SHA-256 64.
            sb.append(String.format("%02x", Byte.valueOf(b)));
        }
        return sb.toString();
    }

    /**
     * Returns null for a path that does not exist, before any stream is opened, rather than
     * throwing.
     */
    private static String digestFile(String path, String algorithm) throws Exception {
        FileInputStream fileInputStream = null;
        String sb2;
        try {
            File file = new File(path);
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[1024];
            StringBuilder sb = new StringBuilder();
            if (!file.exists()) {
                return null;
            }
            fileInputStream = new FileInputStream(file);
            // Feeds only the bytes actually read per call into the digest, so a short final read
            // does not add stale buffer contents.
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
            for (byte b : messageDigest.digest()) {
                sb.append(String.format("%02x", Byte.valueOf(b)));
            }
            sb2 = sb.toString();
        } catch (Throwable th) {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            throw th;
        }
        fileInputStream.close();
        return sb2;
    }

    /**
     * Returns null when the file does not exist; read errors are thrown to the caller.
     */
    public static String md5File(@androidx.annotation.NonNull String path) throws Exception {
        return digestFile(path, "MD5");
    }

    public static String sha256File(@androidx.annotation.NonNull String path) throws Exception {
        return digestFile(path, "SHA-256");
    }

    public static String md5Bytes(byte[] data) throws Exception {
        return digestBytes(data, "MD5");
    }

    public static String sha256Bytes(byte[] data) throws Exception {
        return digestBytes(data, "SHA-256");
    }
}
