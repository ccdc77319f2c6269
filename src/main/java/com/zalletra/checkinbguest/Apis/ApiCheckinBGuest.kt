/*
 * Wraps the network calls of a guest check-in flow. It covers a reservation lookup on the
 * registrations host (signed with a salted SHA-256 hash), a hub lookup on the integrator host, a
 * dynamic-link fetch on the app API and a web-form URL fetch. The Retrofit clients are built
 * lazily, so they read the companion's server choice once, at first use. Switching server later
 * does not rebind them, while getWebFormUrl reads the server on every call.
 */
package com.zalletra.checkinbguest.Apis

import com.carlosefonseca.common.CFApp
import com.google.gson.Gson
import com.zalletra.api.DynamicLinksDTO
import com.zalletra.app.AppObservables
import com.zalletra.app.Server
import com.zalletra.checkinbguest.Interfaces.BGuestIntegrationApi
import com.zalletra.checkinbguest.Interfaces.BGuestRegistrationApi
import com.zalletra.checkinbguest.Objects.ReservationBGuestObject
import com.zalletra.checkinbguest.Objects.ReservationInfoHubObject
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestuapi.BearerAuth
import com.zalletra.guestuapi.DynamicLinksInterface
import io.reactivex.Single
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiCheckinBGuest : KoinComponent {

  val gson: Gson by lazy { createGson() }

  private val okHttp: OkHttpClient by lazy { createOkHttp() }

  /**
   * Logs full request and response bodies and adds a user agent and a bearer token; the token
   * value is read from Server only once, when this client is first built.
   */
  private val client: OkHttpClient by lazy {
    OkHttpClient.Builder()
      .addInterceptor(HttpLoggingInterceptor(okHttpLogger("DynamicLink onlineCheckin")).apply {
        level = HttpLoggingInterceptor.Level.BODY
      })
      .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
      .addInterceptor(BearerAuth(get<Server>().authToken))
      .connectTimeout(30, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .build()
  }


  /**
   * The base URL is taken from server at first access; changing server afterwards leaves this
   * client on the old host.
   */
  private val registrationsApiClient: BGuestRegistrationApi by lazy {
    Retrofit.Builder()
      .client(okHttp)
      .addConverterFactory(GsonConverterFactory.create(gson))
      .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
      .baseUrl(server.registrationsEndpoint)
      .build()
      .create(BGuestRegistrationApi::class.java)
  }

  private val integratorApiClient: BGuestIntegrationApi by lazy {
    Retrofit.Builder()
      .client(okHttp)
      .addConverterFactory(GsonConverterFactory.create(gson))
      .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
      .baseUrl(server.integratorEndpoint)
      .build()
      .create(BGuestIntegrationApi::class.java)
  }

  /**
   * Uses the app build's API host, not the BGuestServer choice.
   */
  private val dynamicLinkApiClient: DynamicLinksInterface by lazy {
    Retrofit.Builder()
      .client(client)
      .addConverterFactory(GsonConverterFactory.create(gson))
      .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
      .baseUrl(AppObservables.build.server.api)
      .build()
      .create(DynamicLinksInterface::class.java)
  }

  /**
   * Every URL ends in a slash, which Retrofit requires of a base URL and which getWebFormUrl
   * relies on when appending its path.
   */
  enum class BGuestServer {
    PROD, STAGING;

    val registrationsEndpoint get() = when (this) {
      PROD -> "https://registrations.b-guest.com/"
      STAGING -> "https://staging-registrations.b-guest.com/"
    }


    val integratorEndpoint get() = when (this) {
      PROD -> "https://integrator.b-guest.com/"
      STAGING -> "https://staging-integrator.b-guest.com/"
    }

    val onlineEndpoint get() = when (this){
      PROD -> "https://api.zalletra.com/"
      STAGING -> "https://staging-api.zalletra.com/"
    }
  }

  companion object {

    /**
     * Shared by all instances of the class.
     */
    var server = BGuestServer.PROD

    /**
     * Setting false selects STAGING.
     */
    var useProdServer: Boolean
      get() = server == BGuestServer.PROD
      set(value) {
        server = if (value) BGuestServer.PROD else BGuestServer.STAGING
      }

    const val reservationKey = "YOUR_RESERVATION_KEY"
  }

  /**
   * The hash covers tenantId, reservationNumber, lastName, salt and reservationKey in that order,
   * and the salt is also sent as its own parameter.
   */
  fun getReservationInfo(tenantId: String, reservationNumber: String, lastName: String, salt: String): Single<ReservationBGuestObject> {
    return registrationsApiClient.getReservationInfo(
      tenantId = tenantId,
      reservationNumber = reservationNumber,
      lastName = lastName,
      hash = getHash(tenantId, reservationNumber, lastName, salt),
      salt = salt
    )
  }

  /**
   * Only url is read from the parsed body.
   */
  data class WebViewResponse(
    val available: Boolean,
    val url: String
  )

  /**
   * Nullable arguments are interpolated, so a null tenantId sends entityId=null. The blocking call
   * runs on the IO dispatcher. It returns "" on a non-success status, an empty or absent body, or
   * an IOException.
   */
  suspend fun getWebFormUrl(tenantId: Int?, reservationNumber: String?, lastName: String?): String {
    val url = HttpUrl.get(server.onlineEndpoint + "b2b/reservations/check-in-online/url").newBuilder()
      .addQueryParameter("entityId", "$tenantId")
      .addQueryParameter("number", "$reservationNumber")
      .addQueryParameter("lastName", "$lastName")
      .build()
    return withContext(Dispatchers.IO){


        var requestStr = ""
        // A fresh client with default settings, without this class's interceptors or timeouts.
        val client = OkHttpClient()

        val request: Request = Request.Builder()
        .url(url)
        .header("Content-Type", "text/json;v=1.0")
        .get()
        .build()

      try {
        val response: Response = client.newCall(request).execute()

        // With no body this returns requestStr, still "" at that point.
        requestStr = response.body()?.string() ?: return@withContext requestStr

        if (response.isSuccessful && requestStr.isNotEmpty()) {
          // A body that is not valid JSON makes Gson throw, and the IOException handler below does
          // not cover that.
          Gson().fromJson(requestStr, WebViewResponse::class.java).url
        }else{
          ""
        }
      } catch (e: IOException) {
        e.printStackTrace()
        ""
      }
      }

  }

  fun getDynamicLink(entityId: Int?, reservationNumber: String, lastName: String, checkInDate: String?): Single<DynamicLinksDTO> {
    return dynamicLinkApiClient.getDynamicLinkOnlineCheckIn(
      entityId = entityId,
      reservationNumber = reservationNumber,
      lastName = lastName,
      checkInDate = checkInDate
    )
  }

  fun getReservationInfoFromHub(url: String): Single<ReservationInfoHubObject> {
    return integratorApiClient.getReservationInfoFromHub(url.split(".com/")[1])
  }

  private fun getHash(tenantId: String, reservationNumber: String, lastName: String, salt: String, key: String = reservationKey): String {
    return hash(tenantId, reservationNumber, lastName, salt, key)
  }

  // SHA-256 hex digest of all values concatenated
  private fun hash(vararg s: String): String {
    // Values are joined with no separator, so ("ab","c") and ("a","bc") hash alike. Encoding uses
    // the platform default charset.
    return Buffer().writeString(s.joinToString(""), Charset.defaultCharset()).sha256().hex()
  }

}
