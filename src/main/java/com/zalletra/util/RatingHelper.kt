package com.zalletra.util

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import pt.beware.RouteCore.RatingPoints

/**
 * Shows a cell's average rating in a text view it adds to the cell.
 */
class RatingHelper(cell: ViewGroup) {

    private val ratingView = TextView(cell.context).apply { visibility = View.GONE }

    init {
        cell.addView(ratingView)
    }

    /** The average of the ratings, e.g. "★ 4.3"; hidden when there are none. */
    fun setRatings(ratings: List<RatingPoints>?) {
        if (ratings.isNullOrEmpty()) {
            ratingView.visibility = View.GONE
            return
        }
        ratingView.text = "★ %.1f".format(ratings.map { it.rating }.average())
        ratingView.visibility = View.VISIBLE
    }
}
