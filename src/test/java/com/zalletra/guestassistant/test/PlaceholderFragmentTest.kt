/*
 * Checks that PlaceholderFragment.newInstance shows the given section number, by attaching each
 * fragment in turn to a bare FragmentActivity's content view.
 */
package com.zalletra.guestassistant.test

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalletra.guestassistant.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaceholderFragmentTest {

    @Test
    fun eachSectionShowsItsOwnNumber() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        for (section in listOf(1, 2)) {
            val fragment = PlaceholderFragment.newInstance(section)
            // commitNow runs the replace at once, so the fragment's view exists for the next
            // lookup.
            activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            val label = fragment.requireView().findViewById<TextView>(R.id.section_label)
            assertEquals("Hello world from section: $section", label.text.toString())
        }
    }
}
