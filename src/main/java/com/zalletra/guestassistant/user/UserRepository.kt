/*
 * Loads the stored user from JSON when constructed and serves it through a replaying subject.
 * After a successful server registration it saves, emits and publishes the new user. Publishing
 * sets the server's auth token and pushes the user to AppObservables.user. clear removes the
 * stored user, emits User() and drops the token, but sends nothing to AppObservables.user.
 */
package com.zalletra.guestassistant.user

import android.content.Context
import com.google.gson.Gson
import com.zalletra.app.AppObservables
import com.zalletra.services.API
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Keeps the registered user in SharedPreferences and publishes it on AppObservables.user; its
 * access token is the app server's bearer token.
 */
class UserRepository(context: Context) : UserRepositoryInterface {

    interface UsersApi {
        @POST("users")
        fun register(@Body registration: UserRegistration): Single<User>
    }

    companion object {
        private const val PREFERENCES = "user"
        private const val KEY_USER = "registered_user"
    }

    private val gson = Gson()
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    /**
     * Starts with the stored user, or User() when none is stored, so each subscriber gets a value
     * at once.
     */
    private val subject: BehaviorSubject<User>

    init {
        val stored = preferences.getString(KEY_USER, null)?.let { gson.fromJson(it, User::class.java) }
        subject = BehaviorSubject.createDefault(stored ?: User())
        // Only a stored user is published; with none, the auth token and AppObservables.user are
        // left unchanged.
        stored?.let { publish(it) }
    }

    /**
     * hide() keeps callers from pushing values into the subject.
     */
    override val userObservable: Observable<User> = subject.hide()

    /**
     * Checks the stored key, not the subject's current value.
     */
    override val hasRegisteredUser: Boolean
        get() = preferences.contains(KEY_USER)

    override fun register(registration: UserRegistration): Single<User> =
            API.retrofit.create(UsersApi::class.java)
                    .register(registration)
                    .doOnSuccess { user ->
                        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply()
                        // The user is saved before it is emitted, so a subscriber reading
                        // hasRegisteredUser already sees true.
                        subject.onNext(user)
                        publish(user)
                    }

    private fun publish(user: User) {
        AppObservables.build.server.authToken = user.accessToken
        AppObservables.user.onNext(user)
    }

    override fun clear() {
        preferences.edit().remove(KEY_USER).apply()
        subject.onNext(User())
        AppObservables.build.server.authToken = null
    }
}
