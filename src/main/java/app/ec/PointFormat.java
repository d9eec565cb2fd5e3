package app.ec;

/**
 * EC point encoding format and its byte code:
 *   "uncompressed" (0)
 *   "ansiX962_compressed_prime" (1)
 *   "ansiX962_compressed_char2" (2)
 */
public enum PointFormat {
    UNCOMPRESSED((byte) 0),
    ANSIX962_COMPRESSED_PRIME((byte) 1),
    ANSIX962_COMPRESSED_CHAR2((byte) 2);

    /**
     * Codes equal declaration order (0, 1, 2), but reordering constants does not change them.
     */
    private final byte code;

    PointFormat(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
