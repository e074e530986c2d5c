// Stand-in for Google Mobile Ads (not served here).
package com.google.android.gms.ads

class AdSize private constructor() {
    companion object {
        /**
         * This stub's size holds no dimensions, unlike Google Mobile Ads.
         */
        @JvmField
        val FULL_BANNER = AdSize()
    }
}
