/*
 * Runs the app start with printing on, so the test output lists each screen's visible texts in
 * order until MainActivity.
 */
package com.quametro.freevpn

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start (README): it prints each screen until MainActivity lists the servers. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Host.startApp(print = true)
    }
}
