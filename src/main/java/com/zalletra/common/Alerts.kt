package com.zalletra.common

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A dialog with a title, a message and an OK button that closes it. */
fun Context.buildOkAlert(title: String, message: String?): AlertDialog.Builder =
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
