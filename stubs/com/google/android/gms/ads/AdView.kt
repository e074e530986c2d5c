// Stand-in for Google Mobile Ads (not served here).
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    var adUnitId = ""

    fun setAdSize(size: AdSize) {}

    /**
     * This stub loads nothing, unlike Google Mobile Ads.
     */
    fun loadAd(request: AdRequest) {}
}
