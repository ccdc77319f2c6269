// Stand-in for the push-messaging service: hands out this install's push token.
package push

import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.UUID

object PushService {

    private const val PREFS = "push_service"
    private const val KEY_TOKEN = "token"

    private val newTokens = PublishSubject.create<String>()

    /** Emits the current token (made once and kept), then each new one. */
    fun tokens(context: Context): Observable<String> =
        Observable.defer { newTokens.startWith(currentToken(context)) }

    /** Keeps [token] as the current one and hands it to the subscribers. */
    fun newToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply()
        newTokens.onNext(token)
    }

    @Synchronized
    private fun currentToken(context: Context): String =
        prefs(context).getString(KEY_TOKEN, null)
            ?: UUID.randomUUID().toString().also { prefs(context).edit().putString(KEY_TOKEN, it).apply() }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
