/*
 * Maps named elliptic curves to their 16-bit wire codes and key sizes in bits, and findByCode
 * turns a received code back into a curve.
 */
package app.ec

enum class NamedCurve(val code: Short, val keySize: Int) {
    sect163k1(0x0001, 163),
    sect163r1(0x0002, 163),
    sect163r2(0x0003, 163),
    sect193r1(0x0004, 193),
    sect193r2(0x0005, 193),
    sect233k1(0x0006, 233),
    sect233r1(0x0007, 233),
    sect239k1(0x0008, 239),
    sect283k1(0x0009, 283),
    sect283r1(0x000A, 283),
    sect409k1(0x000B, 409),
    sect409r1(0x000C, 409),
    sect571k1(0x000D, 571),
    sect571r1(0x000E, 571),
    secp160k1(0x000F, 160),
    secp160r1(0x0010, 160),
    secp160r2(0x0011, 160),
    secp192k1(0x0012, 192),
    secp192r1(0x0013, 192),
    secp224k1(0x0014, 224),
    secp224r1(0x0015, 224),
    secp256k1(0x0016, 256),
    secp256r1(0x0017, 256),
    secp384r1(0x0018, 384),
    secp521r1(0x0019, 521);

    companion object {
        /**
         * Linear scan over the 25 entries; any code outside 0x0001..0x0019 yields null.
         */
        fun findByCode(code: Short): NamedCurve? {
            return values().find { it.code == code }
        }
    }
}
