/*
 * Builds a dialog-styled layout in code from the extras: icon, title, subtitle, message, a confirm
 * button and, when cancelable, a cancel button. Confirm starts the carried intent, if any, and
 * then closes the dialog.
 */
package com.zalletra.checkinnonius

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.carlosefonseca.common.extensions.dp

/** Shows a CheckinDialogConfig carried in the extras (see CheckinHelper.getCheckinDialogIntent). */
class CheckinDialogActivity : Activity() {

    companion object {
        const val EXTRA_INTENT = "intent"
        const val EXTRA_ICON = "icon"
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_SUBTITLE = "subtitle"
        const val EXTRA_CONFIRM_LABEL = "confirm_label"
        const val EXTRA_CANCELABLE = "cancelable"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the window is created with the dialog style.
        setTheme(android.R.style.Theme_Material_Light_Dialog_Alert)
        super.onCreate(savedInstanceState)
        // Without extras every value falls back to its default: not cancelable, icon 0 and null
        // texts.
        val extras = intent.extras ?: Bundle()
        val cancelable = extras.getBoolean(EXTRA_CANCELABLE)
        // Touching outside closes the dialog only when it is cancelable.
        setFinishOnTouchOutside(cancelable)

        val padding = 16.dp()
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        layout.addView(ImageView(this).apply { setImageResource(extras.getInt(EXTRA_ICON)) })
        layout.addView(TextView(this).apply {
            text = extras.getCharSequence(EXTRA_TITLE)
            textSize = 20f
        })
        layout.addView(TextView(this).apply { text = extras.getCharSequence(EXTRA_SUBTITLE) })
        layout.addView(TextView(this).apply { text = extras.getString(EXTRA_MESSAGE) })
        layout.addView(Button(this).apply {
            text = extras.getCharSequence(EXTRA_CONFIRM_LABEL)
            // The dialog finishes whether or not an intent was carried.
            setOnClickListener {
                @Suppress("DEPRECATION")
                extras.getParcelable<Intent>(EXTRA_INTENT)?.let { startActivity(it) }
                finish()
            }
        })
        // A non-cancelable dialog gets only the confirm button and ignores touches outside.
        if (cancelable) {
            layout.addView(Button(this).apply {
                setText(android.R.string.cancel)
                setOnClickListener { finish() }
            })
        }
        setContentView(layout)
    }
}
