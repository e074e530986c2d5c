// Stand-in for Google Mobile Ads (not served here).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {
    abstract fun show(activity: Activity)

    companion object {
        /** Every load answers no fill, on the main thread. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // This stub ignores the ad unit, so onAdLoaded never runs, unlike Google Mobile Ads.
            Handler(Looper.getMainLooper()).post { callback.onAdFailedToLoad(LoadAdError(3)) }
        }
    }
}
