package com.zalletra.requests

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zalletra.places.BookIcon
import pt.beware.RouteCore.Point

object BookingUiHelper {

    /**
     * Shows the icon only for a point with a booking URL; a click opens that URL in the browser.
     */
    @JvmStatic
    fun initBookingButton(bookIcon: BookIcon, point: Point) {
        val url = point.getBookingUrl()
        if (url.isNullOrBlank()) {
            bookIcon.visibility = View.GONE
            return
        }
        bookIcon.visibility = View.VISIBLE
        bookIcon.setOnClickListener { it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
}
