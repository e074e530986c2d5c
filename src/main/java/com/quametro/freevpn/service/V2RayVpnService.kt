/*
 * Starts the core on each start command and then broadcasts TRAFFIC_UPDATED from the main looper
 * once a second. Each broadcast carries the bytes sent and received since that start, plus the
 * start time. Every onStartCommand resets the baselines startTx, startRx and startTime. The
 * runnable reposts itself until onDestroy removes it and stops the core.
 */
package com.quametro.freevpn.service

import android.content.Intent
import android.net.TrafficStats
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.text.format.Formatter
import libv2ray.Libv2ray

/** Runs the core with the server's config; every second broadcasts the traffic since its start. */
class V2RayVpnService : VpnService() {
    private val handler = Handler(Looper.getMainLooper())
    private var startTime = 0L
    private var startTx = 0L
    private var startRx = 0L

    /**
     * Reports device-wide totals minus the baselines, formatted in units of 1000. For example, a
     * baseline of 1000 sent bytes and a total of 3048 gives 2048 bytes, shown as 2.05 kB.
     */
    private val update: Runnable = Runnable {
        sendBroadcast(
            Intent("TRAFFIC_UPDATED")
                .putExtra("upload", Formatter.formatFileSize(this, TrafficStats.getTotalTxBytes() - startTx))
                .putExtra("download", Formatter.formatFileSize(this, TrafficStats.getTotalRxBytes() - startRx))
                .putExtra("time", startTime)
        )
        // The loop continues only because each run reposts itself; removeCallbacks is the only
        // thing that ends it.
        handler.postDelayed(update, 1000)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, or a missing extra starts the core with an empty
        // config.
        Libv2ray.startV2Ray(intent?.getStringExtra("config") ?: "")
        // Drops a loop left from an earlier start, so repeated start commands never run two loops
        // at once.
        handler.removeCallbacks(update)
        startTime = System.currentTimeMillis()
        startTx = TrafficStats.getTotalTxBytes()
        startRx = TrafficStats.getTotalRxBytes()
        handler.postDelayed(update, 1000)
        // Asks the system to recreate the service after it is killed; the recreated service then
        // receives a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        // The loop is removed before the core stops, so no broadcast follows destruction.
        handler.removeCallbacks(update)
        Libv2ray.stopV2Ray()
        super.onDestroy()
    }
}
