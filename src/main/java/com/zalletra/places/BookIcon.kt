package com.zalletra.places

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * The booking icon of a place cell; BookingUiHelper shows it and sets its click.
 */
class BookIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)
