/*
 * Packs a CheckinDialogConfig into an intent that opens CheckinDialogActivity, with one extra for
 * each dialog field.
 */
package com.zalletra.common

import android.content.Context
import android.content.Intent
import com.zalletra.checkinnonius.CheckinDialogActivity
import com.zalletra.checkinnonius.CheckinDialogConfig

object CheckinHelper {

    /** An intent for the check-in dialog, carrying the config's fields as extras. */
    @JvmStatic
    fun getCheckinDialogIntent(context: Context, config: CheckinDialogConfig): Intent =
            Intent(context, CheckinDialogActivity::class.java)
                    .putExtra(CheckinDialogActivity.EXTRA_INTENT, config.intent)
                    .putExtra(CheckinDialogActivity.EXTRA_ICON, config.icon)
                    .putExtra(CheckinDialogActivity.EXTRA_TITLE, config.title)
                    .putExtra(CheckinDialogActivity.EXTRA_MESSAGE, config.message)
                    .putExtra(CheckinDialogActivity.EXTRA_SUBTITLE, config.subtitle)
                    .putExtra(CheckinDialogActivity.EXTRA_CONFIRM_LABEL, config.confirmLabel)
                    .putExtra(CheckinDialogActivity.EXTRA_CANCELABLE, config.cancelable)
}
