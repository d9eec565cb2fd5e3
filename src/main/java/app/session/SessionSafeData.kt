/*
 * Holds a nullable safe flag and an arbitrary verifiedObject, both starting null.
 */
package app.session

data class SessionSafeData(var safe: Boolean? = null, var verifiedObject: Any? = null) {

    override fun toString(): String {
        return "SessionSafeData(isSafe=$safe, verifiedObject=$verifiedObject)"
    }

}
