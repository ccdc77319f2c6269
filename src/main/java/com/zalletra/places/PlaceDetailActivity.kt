package com.zalletra.places

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Detail of a place; started by Router with the point's id and name.
 */
class PlaceDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra(EXTRA_POINT_NAME) })
    }

    companion object {
        const val EXTRA_POINT_ID = "POINT_ID"
        const val EXTRA_POINT_NAME = "POINT_NAME"
    }
}
