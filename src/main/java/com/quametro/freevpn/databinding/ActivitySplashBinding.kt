/*
 * Gives typed access to the splash screen's views in the same way: inflate builds the tree without
 * a parent, and each field is found by id at once, throwing if the layout lacks it. retry is typed
 * as a plain View, so any view class in the layout fits it.
 */
package com.quametro.freevpn.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import com.quametro.freevpn.R

/** The view binding of layout/activity_splash, written by hand. */
class ActivitySplashBinding private constructor(val root: View) {
    val imageView: ImageView = root.requireViewById(R.id.imageView)
    val loadingSplash: ProgressBar = root.requireViewById(R.id.loading_splash)
    val retry: View = root.requireViewById(R.id.retry)
    val reFetch: Button = root.requireViewById(R.id.re_fetch)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null, false))
    }
}
