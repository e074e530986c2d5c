/*
 * Passes the connected-screen interstitial between activities: MainActivity stores it once loaded,
 * and it stays null until then.
 */
package com.quametro.freevpn.util

import com.google.android.gms.ads.interstitial.InterstitialAd

object AdHelper {
    var connectedAd: InterstitialAd? = null
}
