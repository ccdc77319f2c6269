/*
 * Shows a dialog that moves the app to a different application id and then restarts it from the
 * splash screen. The id comes from a PIN lookup, from the registry default, or from digits typed
 * as a raw id. Every path reaches changeEntityWithAppId. That method resets stored data through
 * BaseApp.clearAndSetNewPin and then, on the main thread, starts SplashScreen with a delete_data
 * extra in a cleared task.
 */
package com.zalletra

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.carlosefonseca.common.CFApp
import com.carlosefonseca.common.utils.ImageUtils
import com.carlosefonseca.common.utils.Log
import com.zalletra.app.BaseApp
import com.zalletra.app.SplashScreen
import com.zalletra.common.Registry
import com.zalletra.common.objects.AppStorage
import com.zalletra.services.API
import java.sql.SQLException
import kotlin.math.roundToInt

object Pin {
    private val TAG = Pin::class.java.simpleName

    @JvmStatic
    fun showPinDialog(context: Context) {
        val layout = FrameLayout(context)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val changePin = EditText(context)
        changePin.inputType = InputType.TYPE_CLASS_NUMBER

        // Posted so it runs once the field is laid out; a synthetic down/up tap at (0,0) makes the
        // field act as if the user touched it.
        changePin.post {
            changePin.requestFocus()
            changePin.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            changePin.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
        }

        // 200 density-independent units turned into pixels, e.g. density 2.0 gives 400 px.
        val params = FrameLayout.LayoutParams((200 * ImageUtils.getDensity()).roundToInt(), FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        changePin.layoutParams = params
        layout.addView(changePin)

        val alert = AlertDialog.Builder(context)
        alert.setTitle("Enter Pin")
        alert.setView(layout)
        alert.setPositiveButton(android.R.string.yes) { _, _ ->
            val pin = changePin.text.toString()
            Log.d(TAG, "New pin: $pin")
            // Empty or non-digit input does nothing beyond closing the dialog, and the keyboard is
            // hidden only for valid input.
            if (pin.isNotEmpty() && pin.all { it.isDigit() }) {
                changeEntityWithPin(pin, context)

                hideKeyboard(changePin, context)
            }
        }
        alert.setNeutralButton("Default") { _, _ ->
            changeEntityWithAppId(Registry.DEFAULT_APP_ID, context)
            hideKeyboard(changePin, context)
        }
        // Handler for entering a raw application id, on the dialog's free (negative) button
        val handleNewAppId = DialogInterface.OnClickListener { _, _ ->
            val id = changePin.text.toString()
            Log.d(TAG, "New app id: $id")
            // Same digit check as the PIN button, but the text is used directly as the application
            // id with no server lookup.
            if (id.isNotEmpty() && id.all { it.isDigit() }) {
                changeEntityWithAppId(Integer.parseInt(id), context)
                hideKeyboard(changePin, context)
            }
        }
        alert.setNegativeButton("App id", handleNewAppId)
        val dialog = alert.create()
        dialog.show()
    }

    private fun changeEntityWithPin(pin: String, context: Context) {
        // Only the success continuation is handled; a failed lookup leaves the app unchanged. The
        // continuation returns null because it has no result of its own.
        API.getPin(pin)
                .onSuccess {
                    changeEntityWithAppId(it.result.applicationId, context)
                    return@onSuccess null
                }
    }

    fun changeEntityWithAppId(applicationId: Int, context: Context) {
        Log.d(TAG, "Got new ID: $applicationId")

        // A database error is logged and swallowed, so the restart below still happens.
        try {
            BaseApp.clearAndSetNewPin(applicationId)
        } catch (sqle: SQLException) {
            Log.w(TAG, sqle)
        }

        // Posted to the main looper because this can be reached from the PIN lookup's
        // continuation, so activity start and storage write run on the UI thread.
        Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Open splash screen")

            AppStorage.getInstance(CFApp.getStoredContext()).set("thisKeyShouldBeDeleted", "userVoipChoice")

            val intent = Intent(context, SplashScreen::class.java).putExtra("delete_data", true)
            with(intent) {
                // CLEAR_TOP drops activities above an existing SplashScreen, and NEW_TASK allows
                // starting from a non-activity context.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private fun hideKeyboard(changePin: EditText, context: Context) {
        // Any failure, such as a missing window token, is only logged at debug level.
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(changePin.windowToken, 0)
        } catch (e: Exception) {
            Log.d(TAG, "Cant close keyboard")
        }
    }

}
