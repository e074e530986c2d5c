/*
 * Keeps the flag in a plain field of the process, so it is lost if the process dies.
 */
package com.quametro.freevpn.util

/** Set when the connected screen asks for a disconnect; the main screen then stops the service. */
object Util {
    private var tryDisconnect = false

    fun setTryDisconnect(value: Boolean) {
        tryDisconnect = value
    }

    fun isTryDisconnect(): Boolean = tryDisconnect
}
