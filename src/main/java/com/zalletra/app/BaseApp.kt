package com.zalletra.app

import android.app.Application
import android.content.Context
import com.carlosefonseca.common.CFApp
import com.carlosefonseca.common.utils.Log
import com.zalletra.checkinnonius.CheckinNoniusRepository
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.common.objects.AppStorage
import com.zalletra.flutterModule.FlutterIntegration
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.zalletra.guestassistant.api1.ApiV2Client
import com.zalletra.guestassistant.notifications.MyObjectBox
import com.zalletra.guestassistant.notifications.NotificationsApiV2
import com.zalletra.guestassistant.notifications.PushToken
import com.zalletra.guestassistant.notifications.PushTokenRepository
import com.zalletra.guestassistant.user.UserRepository
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestuapi.EnvironmentHeadersInterceptor
import com.zalletra.guestuapi.LanguageHeaderInterceptor
import com.zalletra.membership.MembershipRepository
import com.zalletra.membership.MembershipRepositoryInterface
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.settings.SettingsAdapter
import com.zalletra.util.TimeUtils
import io.objectbox.BoxStore
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.rxkotlin.plusAssign
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import pt.beware.RouteCore.Sync.MySightApi2
import pt.beware.common.Localization
import push.PushService
import java.sql.SQLException

open class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        CFApp.storedContext = this
        // Errors that reach no subscriber (a failed request nobody waits for) are logged, not fatal.
        RxJavaPlugins.setErrorHandler { Log.w(TAG, it) }

        MySightApi2.Get().host = AppObservables.build.server.api.removeSuffix("/")
        MySightApi2.Get().setAppId(Registry.getAppId())

        startDependencies()

        // A new Application (Robolectric makes one per test) replaces the previous one's feeds.
        running.clear()
        PushTokenUpdater.observe()
        running += PushTokenUpdater.disposable
        running += PushService.tokens(this)
            .subscribe({ AppObservables.fcmTokenSubject.onNext(it) }, { Log.w(TAG, it) })
    }

    private fun startDependencies() {
        val app = this
        // Koin is global: a running one (from a previous Application) is stopped first.
        stopKoin()
        startKoin {
            modules(module {
                single { AppObservables.build.server }
                single { boxStore(app) }
                single {
                    PushTokenRepository(
                        get<BoxStore>().boxFor(PushToken::class.java),
                        NotificationsApiV2(ApiV2Client()) { Localization.getLanguageCode() }
                    )
                }
                single { EnvironmentHeadersInterceptor() }
                single { LanguageHeaderInterceptor() }
                // Created at start so a stored user reaches AppObservables.user.
                single<UserRepositoryInterface>(createdAtStart = true) { UserRepository(app) }
                single<MembershipRepositoryInterface> { MembershipRepository() }
                single<CheckinNoniusRepositoryInterface> { CheckinNoniusRepository(get()) }
                single<FlutterIntegrationInterface> { FlutterIntegration() }
            })
        }
    }

    companion object : KoinComponent {

        private val TAG = BaseApp::class.java.simpleName

        private val running = CompositeDisposable()

        private var boxStore: BoxStore? = null

        /** One ObjectBox store per process: ObjectBox allows one open store per directory. */
        @Synchronized
        private fun boxStore(context: Context): BoxStore =
            boxStore ?: MyObjectBox.builder().androidContext(context).build().also { boxStore = it }

        @JvmStatic
        fun theme(): Theme = AppObservables.currentTheme

        /**
         * Clears the current app's stored data and makes [appId] the app to load. The app id in
         * use before the first switch is kept as Registry.originalAppId.
         */
        @JvmStatic
        @Throws(SQLException::class)
        fun clearAndSetNewPin(appId: Int) {
            AppDatabaseHelper.clearTables()
            ConfigurationManager.clear()
            clearUserData()
            if (Registry.originalAppId == null) Registry.originalAppId = Registry.getAppId()
            Registry.setAppId(appId)
            MySightApi2.Get().setAppId(appId)
        }

        /** Forgets the registered user and the app's stored data. */
        @JvmStatic
        fun clearUserData() {
            get<UserRepositoryInterface>().clear()
            AppStorage.getInstance(CFApp.storedContext).clear()
        }

        @JvmStatic
        fun deleteAllImageFiles() {
            ImageCache.dir(CFApp.storedContext).listFiles()?.forEach { it.delete() }
        }

        /**
         * Sets the current language from a loaded configuration: the language stored on this
         * phone, else the best one for its locale, else English, else the first.
         */
        fun setupLanguage(context: Context, configuration: Configuration) {
            Localization.setup(configuration.langs, configuration.translations, SettingsAdapter.getSystemLang(context))
            TimeUtils.resetFormattersLocale()
            AppObservables.currentLanguage.onNext(Localization.getCurrentLang())
        }
    }
}
