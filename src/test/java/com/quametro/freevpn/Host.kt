/*
 * Helpers that play the system's part around the app under Robolectric, which records started
 * activities but does not run them. open builds the next started activity itself, and startApp
 * repeats that from the splash until MainActivity is up. waitFor polls while idling the main
 * looper, so replies posted there are handled. vpnRunning sets which services ActivityManager
 * reports as running.
 */
package com.quametro.freevpn

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningServiceInfo
import android.content.ComponentName
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.quametro.freevpn.service.V2RayVpnService
import com.quametro.freevpn.ui.MainActivity
import com.quametro.freevpn.ui.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVpnService

/** The host's part: it idles the main looper and starts each activity the app asks for. */
object Host {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * startApp sets this to the splash of the latest launch, for tests that inspect it.
     */
    lateinit var splash: SplashActivity

    fun idle() = shadowOf(app.mainLooper).idle()

    /**
     * Makes up to 400 tries 25 ms apart, about 10 seconds, idling the main looper before each
     * check. It returns the first non-null result.
     */
    fun <T> waitFor(what: () -> T?): T {
        repeat(400) {
            idle()
            what()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /**
     * Waits for the next started intent, then builds its class with that same intent and runs
     * setup, which takes it to resumed.
     */
    fun <T : Activity> open(): ActivityController<T> = waitFor { shadowOf(app).nextStartedActivity }
        .let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<T>, it).setup() }

    /** Launches SplashActivity with the stand-in backend, VPN consent given, until MainActivity shows. */
    fun startApp(print: Boolean = false): ActivityController<MainActivity> {
        Backend.start()
        // A null prepare result means VPN consent counts as granted.
        ShadowVpnService.setPrepareResult(null)
        var screen: ActivityController<out Activity> = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash = screen.get() as SplashActivity
        // Follows each started activity and returns only at MainActivity; a screen that starts
        // nothing ends in waitFor's timeout.
        while (true) {
            if (print) println("== ${screen.get().javaClass.simpleName}: ${texts(screen.get().window.decorView)}")
            if (screen.get() is MainActivity) return screen as ActivityController<MainActivity>
            screen = open<Activity>()
        }
    }

    /**
     * Collects the texts of visible TextViews depth first; a hidden group hides its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * An empty list makes the service appear stopped.
     */
    fun vpnRunning(running: Boolean = true) = shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(
        if (running) listOf(RunningServiceInfo().apply { service = ComponentName(app, V2RayVpnService::class.java) }) else listOf()
    )
}
