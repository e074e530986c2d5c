/*
 * Loads the splash interstitial using the ad unit id from the stored config, then moves on to
 * MainActivity whether or not an ad arrives. The callback always runs last, after MainActivity is
 * started and the current activity is finished. Success and failure share openMain, so both paths
 * leave the splash the same way.
 */
package com.quametro.freevpn.util

import android.app.Activity
import android.content.Intent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.quametro.freevpn.model.ConfigModel
import com.quametro.freevpn.ui.MainActivity
import com.google.gson.Gson
import libv2ray.Libv2ray

class Ads(private val activity: Activity) {
    /** Shows the splash interstitial if one loads; in every case MainActivity opens then. */
    fun loadSplashAd(callback: () -> Unit) {
        // app_config must be saved before this call, because the ad id is read from it. It is
        // decrypted and parsed again on every call.
        val config = Gson().fromJson(Libv2ray.decrypt(TinyDB(activity).getString("app_config")), ConfigModel::class.java)
        InterstitialAd.load(activity, config.app.adSplash, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) = openMain(callback)

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The ad is shown before openMain, so it appears while the splash finishes and
                    // MainActivity starts.
                    interstitialAd.show(activity)
                    openMain(callback)
                }
            })
    }

    private fun openMain(callback: () -> Unit) {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
        callback()
    }
}
