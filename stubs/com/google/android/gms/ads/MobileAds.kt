// Stand-in for Google Mobile Ads (not served here).
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * This stub calls the listener at once, unlike Google Mobile Ads.
     */
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) = listener()
}
