// Stand-in for Google Mobile Ads (not served here).
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        /**
         * This stub ignores the timeout, unlike Google Mobile Ads.
         */
        fun setHttpTimeoutMillis(millis: Int): Builder = this

        fun build(): AdRequest = AdRequest()
    }
}
