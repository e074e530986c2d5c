// Stand-in for Google Mobile Ads (not served here): no ad network.
package com.google.android.gms.ads

class LoadAdError(val code: Int)
