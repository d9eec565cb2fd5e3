package com.telsarix.mobileurldetection.vpn.data.model

/**
 * A digest of the app signature: the algorithm and how the digest is written out.
 */
enum class HashType(val algorithm: Algorithm, val encoding: EncodingFormat) {
    NONE(Algorithm.NONE, EncodingFormat.HEX),
    SHA1_HEX(Algorithm.SHA1, EncodingFormat.HEX),
    SHA1_HEX_COLON(Algorithm.SHA1, EncodingFormat.HEX_COLON),
    SHA256_HEX(Algorithm.SHA256, EncodingFormat.HEX),
    SHA256_HEX_COLON(Algorithm.SHA256, EncodingFormat.HEX_COLON),
    SHA256_BASE64(Algorithm.SHA256, EncodingFormat.BASE64);

    enum class Algorithm(private val jcaName: String) {
        NONE(""),
        SHA1("SHA-1"),
        SHA256("SHA-256");

        fun getJcaName(): String = jcaName
    }
}
