/*
 * A shared function object that does nothing, used as the splash ad's callback.
 */
package com.quametro.freevpn.ui

internal object EmptyAdCallback : () -> Unit {
    override fun invoke() {}
}
