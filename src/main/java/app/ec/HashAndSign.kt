/*
 * Pairs a hash and a signature algorithm with an optional OID; name joins both names around
 * "with".
 */
package app.ec

import io.ktor.network.tls.OID

data class HashAndSign(
    val hash: HashAlgorithm,
    val sign: SignatureAlgorithm,
    val oid: OID? = null
) {
    val name: String = hash.name + "with" + sign.name

    companion object {
    }
}
