/*
 * Sends token registration calls through an authenticated Retrofit service whose server settings
 * and interceptors come from Koin. Each public method reads String values from a ParamBuilder's
 * params map, turns ids into Long, and passes them to RegisterTokenNetworkAPI. The OkHttp client,
 * the Retrofit instance and the service are chained lazy values, so the first call to any public
 * method builds all three in that order.
 */
package com.zalletra.guestassistant.api1

import com.carlosefonseca.common.utils.JSON
import com.carlosefonseca.common.utils.okHttpLogger
import com.zalletra.app.AppObservables
import com.zalletra.app.Server
import com.zalletra.guestuapi.DeviceApiClient
import com.zalletra.guestuapi.EnvironmentHeadersInterceptor
import com.zalletra.guestuapi.LanguageHeaderInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiV2Client : KoinComponent {

    /**
     * Built on first use, reading Server at that moment, so later changes to its api or authToken
     * do not reach this instance. Logs full request and response bodies only with verbose API logs.
     */
    private val clientWithAccessToken: OkHttpClient by lazy {
        val server = get<Server>()
        DeviceApiClient(
            apiUrl = server.api,
            accessToken = server.authToken,
            interceptors = *arrayOf<Interceptor>(
                get<EnvironmentHeadersInterceptor>(),
                get<LanguageHeaderInterceptor>(),
                HttpLoggingInterceptor(okHttpLogger("DeviceApiClient")).apply {
                    level = if (AppObservables.verboseLogs.apis) HttpLoggingInterceptor.Level.BODY
                    else HttpLoggingInterceptor.Level.NONE
                }
            )
        )
            .okBuilder
            .build()
    }

    /**
     * Gson, through the JSON helper, reads and writes date-times as ISO_LOCAL_DATE_TIME.
     * createAsync makes the Rx calls run on OkHttp's own dispatcher, not on the subscribing
     * thread. The base URL is read from Server on first use.
     */
    private val retrofitWithAccessToken: Retrofit by lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(JSON(dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME).gson))
            .client(clientWithAccessToken)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .baseUrl(get<Server>().api)
            .build()
    }

    private val serviceWithAccessToken: RegisterTokenNetworkAPI by lazy {
        retrofitWithAccessToken.create(RegisterTokenNetworkAPI::class.java)
    }

    fun createToken(dataObj: ParamBuilder) =
        serviceWithAccessToken.createToken(registerTokenRequestFromDataObj(dataObj))


    /**
     * tokenid is parsed with toLong, so a non-numeric value such as "abc" throws
     * NumberFormatException before any request is made. A missing key passes null. A non-String
     * value fails the cast.
     */
    fun updateToken(dataObj: ParamBuilder) =
        serviceWithAccessToken.updateToken(
            (dataObj.params["tokenid"] as String?)?.toLong(),
            registerTokenRequestFromDataObj(dataObj)
        )

    /**
     * These ids use toLongOrNull, so "42" becomes 42 while "abc" becomes null instead of throwing.
     * The keys are case-sensitive, for example the all-lowercase selectedlanguagecode.
     * tripProfileId and locationId keep their null defaults.
     */
    private fun registerTokenRequestFromDataObj(dataObj: ParamBuilder) =
        RegisterTokenRequest(
            dataObj.params["token"] as String?,
            mobileOS = "Android",
            applicationId = (dataObj.params["applicationId"] as String?)?.toLongOrNull(),
            chatUserId = (dataObj.params["userId"] as String?)?.toLongOrNull(),
            selectedLanguageCode = dataObj.params["selectedlanguagecode"] as String?,
            accommodationId = (dataObj.params["accommodationId"] as String?)?.toLongOrNull()
        )

    /**
     * Parses tokenid the same way as updateToken.
     */
    fun deleteToken(dataObj: ParamBuilder) =
        serviceWithAccessToken.unregisterToken((dataObj.params["tokenid"] as String?)?.toLong())

    fun getToken(dataObj: ParamBuilder) =
        serviceWithAccessToken.getTokenInfo((dataObj.params["tokenid"] as String?)?.toLong())

}
