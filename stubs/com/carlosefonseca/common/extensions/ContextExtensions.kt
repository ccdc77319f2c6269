// Stand-in for the carlosefonseca common utility library: Context and Intent helpers.
package com.carlosefonseca.common.extensions

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import io.reactivex.Single

/** Shows a yes/no dialog on subscribe; emits true for yes, false for no or cancel. */
fun Context.confirmDialog(title: String, message: String, yes: String, no: String): Single<Boolean> =
    Single.create { emitter ->
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(yes) { _, _ -> emitter.onSuccess(true) }
            .setNegativeButton(no) { _, _ -> emitter.onSuccess(false) }
            .setOnCancelListener { emitter.onSuccess(false) }
            .show()
        emitter.setCancellable { dialog.dismiss() }
    }

/** Short description for logs, e.g. "HomeActivity{SCREEN_ID=3}". */
fun Intent.toClassNameBundleString(): String {
    val name = component?.className?.substringAfterLast('.') ?: action.toString()
    val bundle = extras ?: return name
    return name + bundle.keySet().joinToString(", ", "{", "}") { "$it=${bundle.get(it)}" }
}
