/*
 * Mutable record of a connection's address family, local port and remote endpoint.
 */
package app.netinfo

class ConnectionInfo(var family: Int, var localPort: Int, var remoteIp: String, var remotePort: Int) {
    override fun toString(): String = "$family $localPort -> $remoteIp:$remotePort"
}
