package com.zalletra.changelocation

import android.content.Context
import io.reactivex.Completable

/**
 * Switches the app back to its original location (app id).
 */
interface ChangeLocationInteractor {

    fun isServiceUp(context: Context): Boolean

    fun changeLocation(context: Context, askForConfirmation: Boolean): Completable
}
