/*
 * Lists the servers from the stored config and connects to the tapped one. Connecting means
 * obtaining VPN consent, storing the server's name, starting V2RayVpnService with the server's
 * config and opening ConnectedActivity. The screen also preloads the connected-screen interstitial
 * into AdHelper. On every resume it stops the service if Util's disconnect flag is set, which is
 * how a confirmed disconnect on the connected screen takes effect.
 */
package com.quametro.freevpn.ui

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.ViewModelLazy
import com.quametro.freevpn.R
import com.quametro.freevpn.model.Server
import com.quametro.freevpn.service.V2RayVpnService
import com.quametro.freevpn.util.AdHelper
import com.quametro.freevpn.util.TinyDB
import com.quametro.freevpn.util.Util
import com.quametro.freevpn.viewmodel.MainViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class MainActivity : BaseActivity() {
    /**
     * ViewModelLazy creates the view model on first access and keeps it across configuration
     * changes, so the config is decrypted and parsed only once.
     */
    val mainViewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        MainActivityViewModelStoreProducer(this),
        { defaultViewModelProviderFactory },
        MainActivityCreationExtrasProducer(null, this)
    )
    /**
     * Keeps the tapped server while the system consent screen is open; onActivityResult reads it
     * back.
     */
    private var pendingServer: Server? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The adapter shows the names in list order, so a clicked position is also the index into
        // servers.
        val servers = mainViewModel.config.servers
        val list = requireViewById<ListView>(R.id.servers)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, servers.map { it.name })
        list.setOnItemClickListener { _, _, position, _ -> connect(servers[position]) }

        // A loaded ad is only stored, and a failed load changes nothing.
        InterstitialAd.load(this, mainViewModel.config.app.adConnected, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    AdHelper.connectedAd = interstitialAd
                }
            })
    }

    /** Asks for VPN consent first when needed; onActivityResult goes on once it is given. */
    private fun connect(server: Server) {
        // prepare returns null once consent is already granted; otherwise it returns the intent
        // for the system consent screen.
        val consent = VpnService.prepare(this)
        if (consent != null) {
            pendingServer = server
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(consent, 1)
            return
        }
        // Stores the chosen server's name before the service starts, so another screen can read
        // which server was picked.
        TinyDB(this).putString("server_name", server.name)
        startService(Intent(this, V2RayVpnService::class.java).putExtra("config", server.config))
        startActivity(Intent(this, ConnectedActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refused consent does nothing further. On approval, connect runs again and calls
        // prepare, which now returns null, so the connection proceeds.
        if (requestCode == 1 && resultCode == RESULT_OK) pendingServer?.let { connect(it) }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared after stopping, so a later resume cannot stop a service started
        // afterwards.
        if (Util.isTryDisconnect()) {
            stopService(Intent(this, V2RayVpnService::class.java))
            Util.setTryDisconnect(false)
        }
    }
}
