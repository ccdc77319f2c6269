package com.zalletra.checkinnonius

import android.content.Intent

/**
 * What the check-in dialog shows for a feature that needs a check-in: [intent] is started by the
 * confirm button; [cancelable] adds a cancel button.
 */
data class CheckinDialogConfig(
        val feature: String,
        val intent: Intent,
        val icon: Int,
        val title: CharSequence,
        val message: String,
        val subtitle: CharSequence,
        val confirmLabel: CharSequence,
        val cancelable: Boolean
)
