/*
 * Tab fragment that shows its section number. newInstance stores the number in the arguments
 * bundle, and onCreateView inflates the tab layout and formats that number into the section label.
 */
package com.zalletra.guestassistant.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zalletra.guestassistant.R

class PlaceholderFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_tab, container, false)
        val textView: TextView = root.findViewById(R.id.section_label)
        // When no arguments bundle was set, the safe call yields null and that null is passed as
        // the format argument.
        textView.text = getString(R.string.section_format, arguments?.getInt(ARG_SECTION_NUMBER))
        return root
    }

    companion object {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Int): PlaceholderFragment {
            // Passing the number through arguments rather than a constructor lets it survive the
            // framework recreating the fragment.
            return PlaceholderFragment().apply {
                arguments = bundleOf(ARG_SECTION_NUMBER to sectionNumber)
            }
        }
    }
}
