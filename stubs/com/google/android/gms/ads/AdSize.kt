// Stand-in for Google Mobile Ads (not served here): no ad network.
package com.google.android.gms.ads

class AdSize private constructor() {
    companion object {
        @JvmField
        val FULL_BANNER = AdSize()
    }
}
