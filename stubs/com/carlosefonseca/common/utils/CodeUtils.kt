// Stand-in for the carlosefonseca common utility library: main-thread and UI helpers.
package com.carlosefonseca.common.utils

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import com.carlosefonseca.common.CFApp

object CodeUtils {

    @JvmStatic
    fun toast(message: String) {
        Toast.makeText(CFApp.storedContext, message, Toast.LENGTH_SHORT).show()
    }

    /** Runs now when on the main thread, otherwise posts to it. */
    @JvmStatic
    fun runOnUIThread(action: () -> Unit) {
        if (isMainThread()) action() else Handler(Looper.getMainLooper()).post { action() }
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Calls [action] once, after the view's next layout. */
    @JvmStatic
    fun runOnceOnLayoutChange(view: View, action: (View) -> Unit) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                action(v)
            }
        })
    }
}
