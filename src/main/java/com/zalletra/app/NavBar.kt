package com.zalletra.app

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.carlosefonseca.common.extensions.dp

/**
 * Top bar with a left button, a centred title and a right button. The buttons share one width,
 * so the title stays centred when both sides take space.
 */
class NavBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** What a nav bar button shows and what its click does. */
    class ButtonSpec(val label: CharSequence, val description: CharSequence, val onClick: (View) -> Unit)

    private val buttonWidth = 48.dp()

    private val leftButton = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 28f
        visibility = View.GONE
    }

    private val titleView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 18f
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /** Gone until a screen shows it. */
    val rightButton: View = TextView(context).apply {
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = buttonWidth
        // Elevation casts a shadow only from a background.
        if (background == null) setBackgroundColor(Color.WHITE)
        addView(leftButton, LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightButton, LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT))
    }

    fun setLeftButton(button: ButtonSpec) {
        leftButton.text = button.label
        leftButton.contentDescription = button.description
        leftButton.setOnClickListener { button.onClick(it) }
        leftButton.visibility = View.VISIBLE
    }

    /** Keeps the right button's width empty, balancing the left button. */
    fun setSpaceOnRight() {
        rightButton.visibility = View.INVISIBLE
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }
}
