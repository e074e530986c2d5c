// Stand-in for SimpleRatingBar (com.willy.ratingbar, not served here), on android.widget.RatingBar.
package com.willy.ratingbar

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/**
 * Rests on android.widget.RatingBar in this stub, unlike the library's BaseRatingBar, which
 * extends LinearLayout.
 */
open class BaseRatingBar(context: Context, attrs: AttributeSet?) : RatingBar(context, attrs) {
    fun interface OnRatingChangeListener {
        fun onRatingChange(ratingBar: BaseRatingBar?, rating: Float, fromUser: Boolean)
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        onRatingBarChangeListener =
            OnRatingBarChangeListener { _, rating, fromUser -> listener.onRatingChange(this, rating, fromUser) }
    }
}
