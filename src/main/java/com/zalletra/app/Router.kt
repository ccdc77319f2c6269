/*
 * Callers chain builder methods on the returned builder and end with start, which launches the
 * activity.
 */
package com.zalletra.app

import android.content.Context
import android.content.Intent
import com.zalletra.places.PlaceDetailActivity
import pt.beware.RouteCore.Point

/**
 * Builds the intents that open the app's screens.
 */
object Router {

    @JvmStatic
    fun getPlaceDetailIntentBuilder(context: Context) = PlaceDetailIntentBuilder(context)

    class PlaceDetailIntentBuilder(private val context: Context) {
        private val intent = Intent(context, PlaceDetailActivity::class.java)

        // Passes the point's id and name as extras, with the name turned into a plain String, and
        // returns the same builder for chaining.
        fun routePoint(point: Point) = apply {
            intent.putExtra(PlaceDetailActivity.EXTRA_POINT_ID, point.id)
            intent.putExtra(PlaceDetailActivity.EXTRA_POINT_NAME, point.getName().toString())
        }

        fun start() {
            context.startActivity(intent)
        }
    }
}
