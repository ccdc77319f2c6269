/*
 * Switches the app to another member. It first checks that the server can be reached, then
 * optionally asks the user to confirm. It then wipes stored selections and cached database tables,
 * resets the app id and restarts from the splash screen. changeLocation puts the reachability
 * check before the change, so a failed check shows an alert and stops the flow before anything is
 * cleared.
 */
package com.zalletra.changelocation

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.carlosefonseca.common.extensions.confirmDialog
import com.carlosefonseca.common.extensions.subscribeErrors
import com.carlosefonseca.common.utils.Log
import com.carlosefonseca.common.utils.NetworkingUtils
import com.zalletra.app.BaseApp
import com.zalletra.app.SplashScreen
import com.zalletra.app.t
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.common.buildOkAlert
import com.zalletra.concierge.utils.Utils
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.util.NetworkUtils
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.table.TableUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.IOException
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RatingPoints
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RoutePoint
import pt.beware.RouteCore.Sync.MySightApi2
import pt.beware.common.Localization

/**
 * Interactor implementation for Change Location
 */
class ChangeLocationInteractorImpl : ChangeLocationInteractor {

    /**
     * The context is unused; the answer is Utils.isServiceAvailable.result cast to Boolean.
     */
    override fun isServiceUp(context: Context): Boolean {
        return Utils.isServiceAvailable.result as Boolean
    }

    /**
     * If the reachability check errors, andThen never subscribes to changeRx, so the caller
     * receives that error after the alert is shown.
     */
    override fun changeLocation(context: Context, askForConfirmation: Boolean): Completable {
        return changeLocationCheckServerAccessibleWithUserAlerts(context).andThen(changeRx(context, askForConfirmation))
    }

    private fun changeRx(context: Context, askForConfirmation : Boolean) : Completable {
        // Throws if no configuration is loaded. When members cannot be changed, the Completable
        // finishes at once and nothing is cleared.
        val configuration = ConfigurationManager.getConfiguration()!!
        return if (configuration.canChangeMember()) changeMemberCompletable(context, askForConfirmation)
        else Completable.complete()
    }

    private fun changeMemberCompletable(context: Context, askForConfirmation: Boolean): Completable {
        // Without confirmation, the flow proceeds as if the user had answered yes.
        val confirm = if (askForConfirmation) {
            val entity = EntityRepository.entity!!
            context.confirmDialog(
                    Localization.ttf(entity.memberChangeLabel, "Label_wdaa_home_change_member"),
                    Localization.ttf(entity.memberChangeConfirmationLabel, "Label_wdaa_popup_switch_group_member"),
                    Localization.ttf("Label_wdaa_settings_change", "Label_wdaa_yes"),
                    t("Label_wdaa_no") as String
            )
        } else Single.just(true)
        // A false answer is filtered out, which leaves an empty Maybe, so the Completable
        // completes without calling performChange. A true answer moves to the main thread before
        // performChange runs.
        return confirm
                .filter { it }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { performChange(context) }
                .ignoreElement()
    }

    private fun performChange(context: Context) {
        ImageCache.init(context.applicationContext)

        Registry.clean(
                "skip",
                "has_choose_location",
                "has_choose_entity",
                "selected_category",
                "selected_category_events",
                "current_selected_location",
                "area_id",
                "selected_location_menu_pos",
                "has_chose_member",
                "is_partner",
                "mobile_app_id",
                "room_number",
                "timezone_name"
        )

        // This runs on the calling thread, so the tables are cleared before the restart below.
        // Failures are only logged.
        deleteData().subscribeErrors(TAG, "performChange>deleteData")

        ConfigurationManager.clear()
        BaseApp.clearUserData()

        // Preserve original app id, otherwise fall back to the default one
        val appId = if (Registry.originalAppId != null) Registry.originalAppId!! else {
            // Example: with no original app id recorded, image files are deleted and
            // DEFAULT_APP_ID is used. With one recorded, images are kept and that id is reused.
            BaseApp.deleteAllImageFiles()
            Registry.DEFAULT_APP_ID
        }

        Log.d(TAG, "App id to set: $appId")

        // Both Registry and the MySightApi2 instance receive the new id before the splash screen
        // is started.
        Registry.setAppId(appId)
        MySightApi2.Get().setAppId(appId)

        val intent = Intent(context, SplashScreen::class.java)

        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP removes activities above
        // an existing SplashScreen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Nothing runs until subscribed. The seven tables are cleared inside one transaction, so an
     * exception in any clear rolls back the earlier ones and becomes the Completable's error.
     */
    private fun deleteData(): Completable {
        return Completable.fromAction {
            val cs = AppDatabaseHelper.getHelper().connectionSource
            TransactionManager.callInTransaction(cs) {
                TableUtils.clearTable(cs, Route::class.java)
                TableUtils.clearTable(cs, Point::class.java)
                TableUtils.clearTable(cs, RoutePoint::class.java)
                TableUtils.clearTable(cs, Event::class.java)
                TableUtils.clearTable(cs, NearByPoint::class.java)
                TableUtils.clearTable(cs, RatingPoints::class.java)
                TableUtils.clearTable(cs, Configuration::class.java)
                Log.d(TAG, "Data deleted")
            }
        }
    }


    companion object {

        private val TAG = ChangeLocationInteractorImpl::class.java.simpleName

        /**
         * doOnError only shows the alert, on the main thread. The error still propagates, so
         * anything chained after this with andThen does not run.
         */
        fun changeLocationCheckServerAccessibleWithUserAlerts(context: Context): Completable {
            return NetworkUtils.serverAccessibleCompletable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { changeLocationBuildAlertForError(context, it).show() }
        }

        /**
         * Example: an IOException maps to the no-internet dialog, and ServerUnavailableException
         * maps to the service-unavailable dialog. Any other error falls back to a generic OK alert
         * with its localized message.
         */
        internal fun changeLocationBuildAlertForError(context: Context, error: Throwable): AlertDialog.Builder {
            return when {
                error is NetworkingUtils.ServerUnavailableException -> NetworkUtils.buildServiceNotAvailable(context)
                error is NetworkingUtils.NotConnectedException || error is IOException -> changeLocationBuildNoInternetDialog(context)
                else -> context.buildOkAlert("An Error Occurred :(", error.localizedMessage)
            }
        }

        /**
         * The title is localized, but the message is fixed English text.
         */
        private fun changeLocationBuildNoInternetDialog(context: Context): AlertDialog.Builder {
            return context.buildOkAlert(t("Label_wdaa_no_internet") as String, "No connection available, at the moment is not possible to change member, please try again later.")
        }
    }
}
