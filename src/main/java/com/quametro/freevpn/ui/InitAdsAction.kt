/*
 * Runs on the main thread once the app config has been parsed. It writes the config's ad unit into
 * the app's meta-data bundle and initializes MobileAds. It then loads a splash ad unless the VPN
 * service is already running.
 */
package com.quametro.freevpn.ui

import android.content.pm.PackageManager
import com.quametro.freevpn.model.ConfigModel
import com.quametro.freevpn.util.Ads
import com.google.android.gms.ads.MobileAds

internal class InitAdsAction(
    private val activity: SplashActivity,
    private val configModel: ConfigModel?
) :
    () -> Unit {
    override fun invoke() {
        try {
            val applicationInfo = activity.packageManager.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
            )
            // A null metaData bundle or a null configModel throws NullPointerException here, which
            // the catch below swallows, so MobileAds.initialize is skipped.
            applicationInfo.metaData.putString(
                "com.google.android.gms.ads.APPLICATION_ID",
                configModel!!.app.adUnit
            )
            MobileAds.initialize(
                activity
            ) { }
        } catch (exception: PackageManager.NameNotFoundException) {
        } catch (exception: NullPointerException) {
        }
        // Reached even when the try block threw, so the splash ad still loads without the
        // initialization step.
        if (!activity.isRunningVpn(activity)) {
            val ad = Ads(activity)
            ad.loadSplashAd(EmptyAdCallback)
        }
    }
}
