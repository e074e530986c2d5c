/*
 * Shows the screen for an active VPN connection. onCreate decrypts the stored app_config JSON into
 * a ConfigModel, whose app supplies the ad unit ids for an interstitial and a banner; it also
 * marks connectedToVPN in TinyDB and shows the stored server name with its flag. Traffic figures
 * and elapsed time arrive through a TRAFFIC_UPDATED broadcast, which init registers and onDestroy
 * unregisters. The close controls appear after five seconds, and either one asks for confirmation
 * before it flags a disconnect attempt through Util and finishes. onResume finishes the screen
 * when no V2RayVpnService is running, and the back key does nothing.
 */
package com.quametro.freevpn.ui

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.quametro.freevpn.databinding.ActivityConnectedBinding
import com.quametro.freevpn.model.App
import com.quametro.freevpn.model.ConfigModel
import com.quametro.freevpn.util.AdHelper
import com.quametro.freevpn.util.TinyDB
import com.quametro.freevpn.util.Util
import com.quametro.freevpn.util.Utils
import com.quametro.freevpn.viewmodel.ConnectedViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.willy.ratingbar.BaseRatingBar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import libv2ray.Libv2ray

class ConnectedActivity : AppCompatActivity() {
    lateinit var binding: ActivityConnectedBinding
    val connectedViewModel: ConnectedViewModel by viewModels()
    var app: App? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The stored string is decrypted with Libv2ray, and Gson then maps the text onto
        // ConfigModel, so the plain text must be JSON in that shape.
        val textConfig = Libv2ray.decrypt(TinyDB(this).getString("app_config"))
        val config = Gson().fromJson(textConfig, ConfigModel::class.java)
        app = config.app

        TinyDB(this).putBoolean("connectedToVPN", true)

        binding.tvServer.text = TinyDB(this).getString("server_name")
        binding.imgFlag.setImageDrawable(
            Utils.getFlag(
                this,
                binding.tvServer.text.toString()
            )
        )

        // A preloaded interstitial in AdHelper is shown at once. Otherwise one is loaded here with
        // a 10 second HTTP timeout and shown when it arrives, and load failures are ignored.
        if (AdHelper.connectedAd != null) {
            AdHelper.connectedAd!!.show(this)
        } else {
            InterstitialAd.load(
                this,
                app?.adConnected.toString(),
                AdRequest.Builder().setHttpTimeoutMillis(10000).build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        try {
                            interstitialAd.show(this@ConnectedActivity)
                        } catch (_: Exception) {

                        }
                    }
                })
        }


        // After 5000 ms on a coroutine, the views are switched on the main thread, where the
        // loading indicator gives way to the close and disconnect buttons.
        GlobalScope.launch {
            delay(5000)
            withContext(Dispatchers.Main) {
                binding.loadingClose.visibility = View.GONE
                binding.close.visibility = View.VISIBLE
                binding.bDisconnect.visibility = View.VISIBLE
            }
        }

        //admob banner
        val adView = AdView(this)
        adView.setAdSize(AdSize.FULL_BANNER)
        adView.adUnitId = app?.adBanner.toString()
        val adRequest = AdRequest.Builder().build()
        binding.rvBanner.addView(adView)
        adView.loadAd(adRequest)

        connectedViewModel.show()
        // Ratings above 3, such as 4 or 5 stars, go to the view model's rateApp. A rating of 3 or
        // less only shows a thank-you toast.
        binding.simpleRatingBar.setOnRatingChangeListener { _: BaseRatingBar?, rating: Float, _: Boolean ->
            if (rating > 3) {
                connectedViewModel.rateApp(this@ConnectedActivity)
            } else {
                Toast.makeText(this@ConnectedActivity, "Thanks for your rate", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        init()
    }


    fun init() {

        // Registered here and unregistered in onDestroy, so init has to run exactly once for each
        // onCreate.
        registerReceiver(v2rayBroadcastReceiver, IntentFilter("TRAFFIC_UPDATED"))
        binding.close.setOnClickListener {
            handleDisconnect()
        }

        binding.bDisconnect.setOnClickListener { handleDisconnect() }
    }

    fun handleDisconnect() {

        // The disconnect only happens in the dialog's confirm callback, which sets the flag in
        // Util before the activity closes.
        DialogConfirmDisconnect(this) {
            Util.setTryDisconnect(true)
            finish()

        }.show()

    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(v2rayBroadcastReceiver)
    }

    /**
     * The upload and download extras are shown as received. The time extra is treated as a start
     * timestamp in milliseconds, so the elapsed time is the current time minus that value, and a
     * missing value counts as 0.
     */
    var v2rayBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            binding.tUpText.text = intent.getStringExtra("upload")
            binding.tDownText.text = intent.getStringExtra("download")
            binding.tvTime.text =
                formatTime(System.currentTimeMillis() - intent.getLongExtra("time", 0))
        }
    }

    /**
     * Renders a duration by formatting it as a UTC instant, so the time zone offset cannot shift
     * it. For example, 3723000 ms becomes 01:03:23.
     */
    private fun formatTime(timeInMillis: Long): String {
        val format = SimpleDateFormat("HH:mm:ss")
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(timeInMillis))
    }


    private fun inAppReview() {
        val manager = ReviewManagerFactory.create(this)
        manager.requestReviewFlow().addOnCompleteListener {
            if (it.isSuccessful) {
                manager.launchReviewFlow(this, it.result)
                    .addOnCompleteListener { }
            }
        }
    }

    /**
     * Checks each running service reported by ActivityManager against the fully qualified VPN
     * service class name, and returns false when none matches.
     */
    fun isRunningVpn(context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServiceInfoList = activityManager.getRunningServices(Integer.MAX_VALUE)
        for (i in runningServiceInfoList) {
            if (i.service.className == "com.quametro.freevpn.service.V2RayVpnService") {
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Leaves this screen when the VPN service stopped while the activity was in the
        // background.
        if (!isRunningVpn(this)) {
            finish()
        }

    }

    override fun onBackPressed() {

    }

}
