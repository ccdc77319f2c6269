package com.zalletra.screens

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * A configured screen; shows which integration or screen id it was opened for.
 */
class GenericActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = intent.getStringExtra(EXTRA_INTEGRATION) ?: "Screen ${intent.getIntExtra(EXTRA_SCREEN_ID, -1)}"
        })
    }

    companion object {
        const val EXTRA_SCREEN_ID = "SCREEN_ID"
        const val EXTRA_INTEGRATION = "INTEGRATION"
    }
}
