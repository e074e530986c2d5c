/*
 * Fetches and launches the Play in-app review. show requests the review info in the background and
 * keeps it only when the request succeeds. rateApp uses that info if it has arrived. If show was
 * not called, has not completed or failed, rateApp opens the store page through a market link
 * instead.
 */
package com.quametro.freevpn.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

class ConnectedViewModel(application: Application) : AndroidViewModel(application) {
    private val manager = ReviewManagerFactory.create(application)
    /**
     * Stays null until a request succeeds; each later success replaces it.
     */
    private var reviewInfo: ReviewInfo? = null

    fun show() {
        manager.requestReviewFlow().addOnCompleteListener { if (it.isSuccessful) reviewInfo = it.result }
    }

    /** The in-app review, or the store page when no review info was had. */
    fun rateApp(activity: Activity) {
        val info = reviewInfo
        if (info != null) manager.launchReviewFlow(activity, info)
        else activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    }
}
