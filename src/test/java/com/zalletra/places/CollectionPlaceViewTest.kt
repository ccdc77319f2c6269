/*
 * Inflates a CollectionPlaceView in a bare activity and checks what setup shows for a Point: top
 * badge, name, distance in km, description flattened to one line, average rating and booking
 * marker. It also checks that a click opens PlaceDetailActivity with the point's id. Ratings come
 * through the point's getRatingsTask, so a cell set up twice must ignore the late result for the
 * earlier point. The settings published through EntityConfig decide whether ratings show, and each
 * test ends with the status at Loading.
 */
package com.zalletra.places

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import bolts.TaskCompletionSource
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.R
import com.zalletra.TestApp
import com.zalletra.app.AppInfo
import com.zalletra.app.EntityConfig
import com.zalletra.app.EntitySettings
import com.zalletra.services.Entity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RatingPoints
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class CollectionPlaceViewTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val cell = LayoutInflater.from(activity).inflate(CollectionPlaceView.LAYOUT, null) as CollectionPlaceView<Point>

    /**
     * The distance of 1234.0 should read 1.2 km, and ratings 4 and 5 should average to ★ 4.5.
     */
    private fun point(top: Boolean, booking: String?) = Point().apply {
        id = 7; name = "Miradouro"; description = "Old view\n   over the river"; lastDistance = 1234.0
        this.top = top; bookingUrl = booking
        ratings = listOf(4f, 5f).map { r -> RatingPoints().apply { rating = r } }
    }

    @Test
    fun setupShowsThePointAndAClickOpensItsDetail() {
        // With the status Loading, no settings are known, and ratings are still expected to show.
        EntityConfig.publish(EntityConfig.Status.Loading)
        // The cell was set up for an earlier point whose ratings come in after the new point's.
        val late = TaskCompletionSource<List<RatingPoints>>()
        // Point 8's ratings come only when late is completed, after point 7 is set up.
        cell.setup(object : Point() { override fun getRatingsTask(executor: Executor) = late.task }.apply { id = 8; description = "" })
        cell.setup(point(top = true, booking = "https://book.example.com/7"))
        // Five texts means point 7's rating is already shown.
        TestApp.idleUntil { TestApp.texts(cell).size == 5 }
        // Completing the stale task afterwards must leave the rating at 4.5, not 1.
        late.setResult(listOf(RatingPoints().apply { rating = 1f }))
        TestApp.idleUntil { true }
        assertEquals(listOf("TOP", "Miradouro", "1.2 km", "Old view over the river", "★ 4.5"), TestApp.texts(cell))
        assertEquals(1, cell.findViewById<TextView>(R.id.text).maxLines)
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.bookable).visibility)

        cell.findViewById<View>(R.id.selectorView).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlaceDetailActivity::class.java.name, started.component!!.className)
        assertEquals(7L, started.getLongExtra(PlaceDetailActivity.EXTRA_POINT_ID, 0))
    }

    @Test
    fun plainPointWithoutRatingsToShowAndClickBeforeSetup() {
        // A click before any setup starts nothing.
        cell.findViewById<View>(R.id.selectorView).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        // show_place_ratings false must hide the rating text.
        val settings = EntitySettings(mapOf("show_place_ratings" to false))
        EntityConfig.publish(EntityConfig.Status.Loaded(781, AppInfo(42), Entity(), settings))
        try {
            cell.setup(point(top = false, booking = null))
            // The sleep gives any background rating work time to finish, so a missing rating is
            // not just a late one.
            Thread.sleep(200)
            TestApp.idleUntil { true }
            assertEquals(listOf("Miradouro", "1.2 km", "Old view over the river"), TestApp.texts(cell))
            assertEquals(View.GONE, cell.findViewById<View>(R.id.bookable).visibility)
        } finally {
            // Restores Loading so the cell's other test does not see these settings.
            EntityConfig.publish(EntityConfig.Status.Loading)
        }
    }
}
