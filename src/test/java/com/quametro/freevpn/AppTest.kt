/*
 * Robolectric tests that drive the app through its screens against the local backend. Host starts
 * the splash, builds each activity the app asks for until MainActivity, and sets which services
 * count as running. Tests edit Backend.data to force error answers. TinyDB persists across
 * startApp calls within one test, which the second-launch checks rely on.
 */
package com.quametro.freevpn

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import backend.Backend
import com.quametro.freevpn.Host.app
import com.quametro.freevpn.Host.idle
import com.quametro.freevpn.Host.splash
import com.quametro.freevpn.service.V2RayVpnService
import com.quametro.freevpn.ui.ConnectedActivity
import com.quametro.freevpn.ui.MainActivity
import com.quametro.freevpn.ui.SplashActivity
import com.quametro.freevpn.util.TinyDB
import com.quametro.freevpn.util.Util
import libv2ray.Libv2ray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowTrafficStats
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Written as a getter, so every use builds a TinyDB on the current application.
     */
    private val db get() = TinyDB(app)
    private val service = V2RayVpnService::class.java.name

    /**
     * performItemClick with a position calls the list's item click listener, exactly as tapping
     * that row would.
     */
    private fun tapServer(main: Activity, position: Int) =
        main.requireViewById<ListView>(R.id.servers).performItemClick(null, position, 0L)

    /**
     * Clicks a button of the newest dialog, then idles the looper so the listener and the
     * dismissal both run.
     */
    private fun dialogButton(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick().also { idle() }

    /** Taps Germany and opens the ConnectedActivity that the main screen asks for. */
    private fun connect() = tapServer(Host.startApp().get(), 0)
        .let { Host.vpnRunning() }.let { Host.open<ConnectedActivity>() }.also { idle() }

    @Test
    fun splashStoresApiAndConfigAndKeepsUserId() {
        // The first launch must fetch and store the API and the config.
        Host.startApp()
        // The splash finishes once it has handed over to MainActivity.
        assertTrue(splash.isFinishing)
        val userId = db.getString("user_id")
        // The user id is 64 lowercase hex digits and must stay the same on a later launch.
        assertTrue(userId.matches(Regex("[0-9a-f]{64}")))
        // The stored api must be one of the backend's URLs; the regex accepts either version path.
        assertTrue(db.getString("api").matches(Regex("http://127.0.0.1:8089/v[12]/")))
        // The second launch fetches the config from the stored api at once.
        assertEquals(2, Host.startApp().get().mainViewModel.config.servers.size)
        assertEquals(userId, db.getString("user_id"))
    }

    @Test
    fun splashRetriesAfterErrorStatus() {
        // Each Backend.start rereads backend.json, so a start restores the full data before an
        // entry is removed.
        Backend.start()
        // Without apis the /api request answers 404, which must bring up the retry view.
        Backend.data.remove("apis")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val retry = splash.requireViewById<View>(R.id.retry)
        val reFetch = splash.requireViewById<View>(R.id.re_fetch)
        Host.waitFor { retry.takeIf { it.visibility == View.VISIBLE } }
        // Now the API list is served but config answers 404. Retry must hide the view at once and
        // show it again after the failed config fetch.
        Backend.start()
        Backend.data.remove("config")
        reFetch.performClick()
        assertEquals(View.GONE, retry.visibility)
        Host.waitFor { retry.takeIf { it.visibility == View.VISIBLE } }
        // With all data restored, retry must lead on to MainActivity.
        Backend.start()
        reFetch.performClick()
        assertEquals(MainActivity::class.java, Host.open<MainActivity>().get().javaClass)
    }

    @Test
    fun splashOpensMainAtOnceWhileVpnRuns() {
        Backend.start()
        // The service is listed as running before the splash starts, so the splash must go
        // straight to MainActivity.
        Host.vpnRunning()
        assertTrue(Robolectric.buildActivity(SplashActivity::class.java).setup().get().isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Waits and idles so that any late fetch would have stored an api; an api that stays empty
        // shows that nothing was fetched.
        Thread.sleep(300)
        idle()
        assertEquals("", db.getString("api"))
    }

    @Test
    fun themeAndLanguageFromSettings() {
        // With no settings stored, both screens use the light themes.
        assertEquals(R.style.AppThemeLight_NoActionBar, shadowOf(Host.startApp().get()).callGetThemeResId())
        assertEquals(R.style.AppThemeLight, shadowOf(splash).callGetThemeResId())
        // Settings are read when each activity starts, so the next launch picks them up.
        db.putBoolean("dark_mode", true)
        db.putString("language", "fr")
        assertEquals(R.style.AppThemeDark_NoActionBar, shadowOf(Host.startApp().get()).callGetThemeResId())
        assertEquals(R.style.AppThemeDark, shadowOf(splash).callGetThemeResId())
        // The stored language reaches the splash's resources through its configuration.
        assertEquals("fr", splash.resources.configuration.locales[0].language)
    }

    @Test
    fun tappedServerConnectsAndDisconnectStopsIt() {
        val main = Host.startApp()
        // Position 1 must record Japan, so backend.json lists that server second.
        tapServer(main.get(), 1)
        // nextStartedService returns the oldest start that has not been read yet.
        val started = shadowOf(app).nextStartedService
        assertEquals(service, started.component?.className)
        assertEquals(main.get().mainViewModel.config.servers[1].config, started.getStringExtra("config"))
        assertEquals("Japan", db.getString("server_name"))
        Host.vpnRunning()
        // Robolectric does not launch started activities itself, so Host builds the connected
        // screen.
        val connected = Host.open<ConnectedActivity>().get()
        // Confirming the disconnect must finish the connected screen; the service stops only once
        // the main screen resumes.
        connected.binding.bDisconnect.performClick()
        dialogButton(BUTTON_POSITIVE)
        assertTrue(connected.isFinishing)
        // pause then resume runs MainActivity.onResume, which must stop the service and clear the
        // flag.
        main.pause().resume()
        assertEquals(service, shadowOf(app).nextStoppedService.component?.className)
        assertFalse(Util.isTryDisconnect())
    }

    @Test
    fun nothingStartsBeforeVpnConsent() {
        val main = Host.startApp().get()
        // A non-null prepare result means consent is still needed, so the tap must start no
        // service.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        tapServer(main, 0)
        assertNull(shadowOf(app).nextStartedService)
        ShadowVpnService.setPrepareResult(null) // The user gives consent.
        // Returning RESULT_OK for the consent intent runs onActivityResult, which retries connect.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(service, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun serviceBroadcastsTrafficSinceItsStartUntilDestroyed() {
        // These totals become the service's baselines: 1000 bytes sent and 5000 received.
        ShadowTrafficStats.setTotalTxBytes(1000)
        ShadowTrafficStats.setTotalRxBytes(5000)
        val before = System.currentTimeMillis()
        val controller = Robolectric.buildService(V2RayVpnService::class.java, Intent().putExtra("config", "{}"))
            .create().startCommand(0, 1)
        assertEquals("{}", Libv2ray.runningConfig)
        // 3048 − 1000 = 2048 bytes sent and 9096 − 5000 = 4096 received, so with units of 1000 the
        // broadcast must show 2.05 kB and 4.10 kB.
        ShadowTrafficStats.setTotalTxBytes(3048)
        ShadowTrafficStats.setTotalRxBytes(9096)
        // Advancing the main looper by one second runs the first update.
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
        val update = shadowOf(app).broadcastIntents.last()
        assertEquals("2.05 kB", update.getStringExtra("upload"))
        assertEquals("4.10 kB", update.getStringExtra("download"))
        // time carries the start moment, so it must fall between before and now.
        assertTrue(update.getLongExtra("time", 0) in before..System.currentTimeMillis())
        // After destroy, two more seconds must bring no broadcast, and the core must be stopped.
        controller.destroy()
        shadowOf(app).clearBroadcastIntents()
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf<Intent>(), shadowOf(app).broadcastIntents)
        assertNull(Libv2ray.runningConfig)
    }

    @Test
    fun connectedShowsServerFlagAndTraffic() {
        val binding = connect().get().binding
        // Germany is server 0, and its flag must come from getFlag's name mapping.
        assertEquals("Germany", binding.tvServer.text.toString())
        assertEquals(R.drawable.flag_germany, shadowOf(binding.imgFlag.drawable).createdFromResId)
        // 3,725,000 ms is 1 h 2 min 5 s, so the elapsed time must read 01:02:05.
        app.sendBroadcast(Intent("TRAFFIC_UPDATED").putExtra("upload", "2 kB").putExtra("time", System.currentTimeMillis() - 3_725_000))
        idle()
        assertEquals("2 kB", binding.tUpText.text.toString())
        assertEquals("01:02:05", binding.tvTime.text.toString())
    }

    @Test
    fun connectedRatingAndClosing() {
        val controller = connect()
        val ratingBar = controller.get().binding.simpleRatingBar
        // A rating of 4 must open the store page; a rating of 2 must only show a thanks toast and
        // open nothing.
        ratingBar.rating = 4f
        assertEquals("market://details?id=com.quametro.freevpn", shadowOf(app).nextStartedActivity.dataString)
        ratingBar.rating = 2f
        assertEquals("Thanks for your rate", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        // Only a confirmed disconnect or a stopped service closes the screen.
        controller.get().binding.close.performClick()
        // Cancel leaves the screen open, and so does back.
        dialogButton(BUTTON_NEGATIVE)
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
        // Once the service is no longer listed as running, resuming must finish the screen.
        Host.vpnRunning(false)
        controller.pause().resume()
        assertTrue(controller.get().isFinishing)
    }
}
