package com.zalletra

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.zalletra.app.SplashScreen
import com.zalletra.common.Registry
import com.zalletra.guestassistant.notifications.PushToken
import com.zalletra.guestassistant.notifications.PushTokenRepository
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.net.URI

/** Test support: the stand-in server on the address the pom sets as the app's server, and the app's start. */
object TestApp {

    val server: StandInServer by lazy {
        StandInServer(File("stubs/standin/data.json"), URI(System.getProperty("zalletra.server")).port).apply { start() }
    }

    /** The stand-in's HTTPS side on 443 for the B-Guest hosts (the hosts file points them here), with the build's test keystore. */
    val https: StandInServer by lazy { server.apply { startHttps(File("target/standin.p12"), "changeit") } }

    /** Runs the main looper until [done] holds, while background work (requests) goes on. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Starts the app as the launcher does, with [appId] stored first, and waits for its home. */
    fun start(appId: Int? = null): SplashScreen {
        server
        appId?.let { Registry.setAppId(it) }
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        idleUntil { splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ScrollView }
        return splash
    }

    /**
     * Starts the app, forgets the stored push token, registers a new user and waits until the push
     * token registered for that user is stored; answers it.
     */
    fun startWithUserToken(): PushToken {
        val repo = GlobalContext.get().get<PushTokenRepository>()
        start()
        repo.box.removeAll()
        val user = GlobalContext.get().get<UserRepositoryInterface>().register(createUser("Ana", "ana@example.com", "+351910000000")).blockingGet()
        idleUntil { repo.getToken()?.userId == user.serverId }
        return repo.getToken()!!
    }

    /** The texts a view hierarchy shows, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
