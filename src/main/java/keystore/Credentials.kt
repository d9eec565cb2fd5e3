package keystore

/**
 * The alias and password of the VPN CA key store.
 */
class Credentials(val alias: String, val password: CharArray)
