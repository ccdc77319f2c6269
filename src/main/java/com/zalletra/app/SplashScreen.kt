/*
 * onCreate shows a loading text, then runs load on an IO thread. load optionally clears stored
 * data, then makes the configuration request, then the entity request. Success comes back on the
 * main thread to onLoaded, which publishes the state and builds the menu in showHome. Failure goes
 * to onError, which publishes an Error status and shows the message. Subscriptions held in
 * disposables end in onDestroy.
 */
package com.zalletra.app

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.carlosefonseca.common.extensions.dp
import com.carlosefonseca.common.utils.Log
import com.google.gson.JsonObject
import com.zalletra.common.Registry
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.zalletra.home.HomeMenuItem
import com.zalletra.home.HomeMenuItemBuilder
import com.zalletra.home.checkOpenGDPR
import com.zalletra.services.API
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.services.EntityRepository
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The launcher: loads the stored app's configuration and entity from the server, publishes them,
 * and shows the home menu.
 */
class SplashScreen : AppCompatActivity(), KoinComponent {

    /**
     * Retrofit endpoints relative to the base URL of API.retrofit; both take the same app id.
     */
    private interface AppsApi {
        @GET("apps/{appId}/configuration")
        fun configuration(@Path("appId") appId: Int): Single<JsonObject>

        @GET("apps/{appId}/entity")
        fun entity(@Path("appId") appId: Int): Single<EntityResponse>
    }

    /**
     * toLoaded keeps appId, entity and settings, and wraps entityId in AppInfo.
     */
    private class EntityResponse(val appId: Long, val entityId: Int, val entity: Entity, val settings: EntitySettings) {
        fun toLoaded() = EntityConfig.Status.Loaded(appId, AppInfo(entityId), entity, settings)
    }

    private val disposables = CompositeDisposable()
    private lateinit var statusView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusView = TextView(this).apply {
            gravity = Gravity.CENTER
            text = "Loading…"
        }
        setContentView(statusView)

        val appId = Registry.getAppId()
        // The delete_data extra, false when absent, wipes stored data before fetching. The result
        // pair is destructured into its configuration and loaded status.
        disposables += load(appId, intent.getBooleanExtra("delete_data", false))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (configuration, loaded) -> onLoaded(configuration, loaded) }, { onError(appId, it) })
    }

    override fun onDestroy() {
        // Disposing stops a load still in flight, so its callbacks never touch a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }

    /** Fetches both parts of the app and stores the configuration (off the main thread). */
    private fun load(appId: Int, deleteData: Boolean): Single<Pair<Configuration, EntityConfig.Status.Loaded>> {
        val api = API.retrofit.create(AppsApi::class.java)
        // The two requests run one after the other: the entity is asked for only after the
        // configuration arrives, and an error in either fails the whole Single. The configuration
        // is stored in doOnSuccess, still on the IO thread, before the main thread sees the
        // result.
        return Completable.fromAction { if (deleteData) clearStoredData() }
            .andThen(api.configuration(appId))
            .flatMap { json -> api.entity(appId).map { Configuration(appId, json.toString()) to it.toLoaded() } }
            .doOnSuccess { ConfigurationManager.set(it.first) }
    }

    private fun clearStoredData() {
        ConfigurationManager.clear()
        EntityRepository.entity = null
        // Observers that had a Loaded status go back to Loading while the new data is fetched.
        EntityConfig.publish(EntityConfig.Status.Loading)
    }

    private fun onLoaded(configuration: Configuration, loaded: EntityConfig.Status.Loaded) {
        EntityRepository.entity = loaded.entity
        // The language is set before Loaded is published, so EntityConfig observers already find
        // the new currentLanguage.
        BaseApp.setupLanguage(this, configuration)
        EntityConfig.publish(loaded)
        get<FlutterIntegrationInterface>().refreshConfig(loaded)
            .subscribe({ Log.d(TAG, "Flutter configured") }, { Log.w(TAG, it) })
        showHome(loaded.entity)
    }

    private fun onError(appId: Int, error: Throwable) {
        Log.w(TAG, error)
        EntityConfig.publish(EntityConfig.Status.Error(error))
        // For example, app 12 failing with "timeout" shows Could not load app 12: timeout.
        statusView.text = "Could not load app $appId: ${error.message}"
    }

    private fun showHome(entity: Entity) {
        val padding = 16.dp()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(this).apply {
            text = entity.name
            textSize = 22f
            setPadding(padding, padding, padding, padding)
        })
        HomeMenuItemBuilder(this).get().forEach { item ->
            list.addView(TextView(this).apply {
                text = item.name
                textSize = 18f
                setPadding(padding, padding, padding, padding)
                setOnClickListener { open(item) }
            })
        }
        // Replaces the loading text with a scrolling list: the entity name first, then one
        // tappable row per home menu item.
        setContentView(ScrollView(this).apply { addView(list) })

        disposables += checkOpenGDPR(this).subscribe({}, { Log.w(TAG, it) })
    }

    /** A screen with a Flutter route opens it; any other starts its intent, if it has one. */
    private fun open(item: HomeMenuItem) {
        val intent = item.flutterRoute?.let { get<FlutterIntegrationInterface>().flutterRouteIntent(it) } ?: item.intent
        intent?.let { startActivity(it) }
    }

    companion object {
        private val TAG = SplashScreen::class.java.simpleName
    }
}
