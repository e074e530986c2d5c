/*
 * Holds typed references to the connected screen's views, each looked up by id once when the
 * binding is built. The constructor is private, so inflate is the only way to get one. Every field
 * uses requireViewById, so a layout that lacks any of these ids throws at construction rather than
 * leaving a null field. The caller must attach root itself, for example through setContentView.
 */
package com.quametro.freevpn.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.quametro.freevpn.R
import com.willy.ratingbar.BaseRatingBar

/** The view binding of layout/activity_connected, written by hand. */
class ActivityConnectedBinding private constructor(val root: View) {
    val loadingClose: ProgressBar = root.requireViewById(R.id.loading_close)
    val close: Button = root.requireViewById(R.id.close)
    val imgFlag: ImageView = root.requireViewById(R.id.img_flag)
    val tvServer: TextView = root.requireViewById(R.id.tv_server)
    val tvTime: TextView = root.requireViewById(R.id.tv_time)
    val tUpText: TextView = root.requireViewById(R.id.t_up_text)
    val tDownText: TextView = root.requireViewById(R.id.t_down_text)
    val simpleRatingBar: BaseRatingBar = root.requireViewById(R.id.simpleRatingBar)
    val bDisconnect: Button = root.requireViewById(R.id.b_disconnect)
    val rvBanner: ViewGroup = root.requireViewById(R.id.rv_banner)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityConnectedBinding(inflater.inflate(R.layout.activity_connected, null, false))
    }
}
