/*
 * Keeps one Flutter engine in FlutterEngineCache under a fixed key, creates it on the UI thread
 * with an initial route and a set of method channels, and then answers Dart calls for user, bill,
 * screen, stay, membership, checkout and network data, mostly by blocking on Rx observables for
 * their first value. Native code pushes configuration, language, units and checkout messages into
 * that same cached engine, and most of these senders skip the send when no engine is cached, so
 * startEngine or configEngine has to run first. refreshConfig gathers entity, theme and user
 * values into one AppConfigurationToFlutter object and hands it to configEngine, which sends it as
 * JSON. A boolean BehaviorSubject drives shortcutObservable, which emits either a room-control
 * shortcut or an empty Optional. flutterRouteIntent pushes a route onto the cached engine and
 * builds a transparent activity intent that shows it.
 */
package com.zalletra.flutterModule

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import com.carlosefonseca.common.CFApp
import com.carlosefonseca.common.extensions.Optional
import com.carlosefonseca.common.extensions.logError
import com.carlosefonseca.common.extensions.logSubscribe
import com.carlosefonseca.common.utils.CodeUtils
import com.carlosefonseca.common.utils.Log
import com.carlosefonseca.common.utils.UnitUtils
import com.google.gson.Gson
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.ConnectedToRequiredWiFi
import com.zalletra.app.EntityConfig
import com.zalletra.app.FlutterStateManager
import com.zalletra.app.NetworkObservable
import com.zalletra.app.t
import com.zalletra.bill.CheckoutRepository
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest
import com.zalletra.checkinbguest.Objects.ReservationBGuestObject
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.common.CheckinHelper
import com.zalletra.common.ShortcutItem
import com.zalletra.common.objects.AppStorage
import com.zalletra.guestassistant.notifications.PushTokenRepository
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.membership.MembershipAuthenticationResponse
import com.zalletra.membership.MembershipProfile
import com.zalletra.membership.MembershipRepositoryInterface
import com.zalletra.services.ConfigurationManager
import com.jakewharton.rx.replayingShare
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import pt.beware.RouteCore.Sync.MySightApi2
import pt.beware.common.Localization

/**
 * Repositories are injected lazily through Koin. The class holds no engine reference of its own:
 * every method fetches the engine again from FlutterEngineCache by flutterEngineKey.
 */
class FlutterIntegration() : FlutterIntegrationInterface, KoinComponent {
    private val userRepo: UserRepositoryInterface by inject()
    private val repo: PushTokenRepository by inject()
    /**
     * Every lookup and put in this class uses this key, so all channels and routes go to a single
     * shared engine.
     */
    private val flutterEngineKey = "flutter_engine"
    val gson = Gson()
    /**
     * Starts at false, so a new subscriber to shortcutObservable first receives an empty Optional
     * until setShortcutEnabled(true) is called.
     */
    private val isShortcutEnabledSubject = BehaviorSubject.createDefault(false)
    private val membershipRepo: MembershipRepositoryInterface by inject()
    private val checkinManager: CheckinNoniusRepositoryInterface by inject()

    companion object {
        val TAG = FlutterIntegration::class.java.simpleName

        // The getter builds a fresh 62-element list on each access (26 lower-case letters, 26
        // upper-case letters and 10 digits). generateSalt reads it once for every character.
        val acceptedChars: List<Char>
            get() = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    }

    /**
     * distinctUntilChanged stops repeated equal flags from rebuilding the shortcut. For example,
     * true, true, false emits a shortcut and then an empty Optional. replayingShare shares one
     * upstream subscription and hands the latest value to late subscribers.
     */
    override val shortcutObservable: Observable<Optional<ShortcutItem?>> = isShortcutEnabledSubject
            .distinctUntilChanged()
            .map { Optional(if (it) createShortcut() else null) }
            .replayingShare()

    /**
     * refreshConfig feeds this from the entity's roomControl setting, with null treated as false.
     */
    override fun setShortcutEnabled(enable: Boolean) {
        isShortcutEnabledSubject.onNext(enable)
    }

    /**
     * The route is pushed onto the cached engine's navigation channel before the intent is built,
     * so the activity opens on that route. A null route is pushed as the text "null".
     */
    override fun flutterRouteIntent(route: String?): Intent {

        // checkoutFlutterUser stores true in the state cache, so this clearing step runs only
        // until that flag is set.
        if (!FlutterStateManager.retrieveFlutterDataStateFromCache()) checkoutFlutterUser()
        Log.i(TAG, "Creating flutter route intent for route: $route")
        val flutterEngine = FlutterEngineCache.getInstance().get(flutterEngineKey)
        flutterEngine?.getNavigationChannel()?.pushRoute(route.toString());
        FlutterEngineCache.getInstance().put(flutterEngineKey, flutterEngine);
        // The intent reuses the cached engine instead of starting a new one, and the transparent
        // background lets the underlying screen show through.
        val flutterIntent = FlutterActivity.withCachedEngine(flutterEngineKey).backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent).build(CFApp.storedContext)
        // The intent is built from the stored application context, not from an Activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
        return flutterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * The cache check runs when the Completable is subscribed. Creation is handed to
     * CodeUtils.runOnUIThread because a FlutterEngine has to be constructed on the main thread.
     */
    override fun startEngine(): Completable {
        return Completable.fromAction({
            if (FlutterEngineCache.getInstance().get(flutterEngineKey) == null) {
                CodeUtils.runOnUIThread({ createNewEngine() })
            }
        })
    }

    /**
     * The order matters. Plugins are registered and the initial route is set before the Dart
     * entrypoint runs, and every channel handler is attached before the engine is cached. Any
     * exception is logged and the engine is not cached, so a later startEngine tries again.
     */
    private fun createNewEngine() {
        try {
            val flutterEngine = FlutterEngine(CFApp.storedContext)

            GeneratedPluginRegistrant.registerWith(flutterEngine)
            // The initial route only takes effect when it is set before executeDartEntrypoint
            // starts the Dart code.
            flutterEngine.getNavigationChannel().setInitialRoute("/configuration");
            flutterEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            sendBillUserData(flutterEngine)
            sendScreenAndViewData(flutterEngine)
            getMyStaysData(flutterEngine)
            membership(flutterEngine)
            checkoutStatus(flutterEngine)
            flutterUserManager(flutterEngine)
            tvRemoteManager(flutterEngine)
            // The engine is cached last, so the other methods only find it once all handlers are
            // in place.
            FlutterEngineCache.getInstance().put(flutterEngineKey, flutterEngine)

        } catch (ex: Exception) {
            Log.w(TAG, ex)
        }
    }

    /**
     * As soon as the engine is created, this asks Dart to validate the membership token. A Boolean
     * false reply clears native authentication. Null, true, errors and notImplemented are ignored.
     * The same channel then serves loginFromRegister and signOut.
     */
    private fun membership(flutterEngine: FlutterEngine){
        //register with the MethodChannel
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "Membership/membership")
        //sending bool to flutter getting our callback and trigger the membership observable or not
                channel.invokeMethod("tokenValidate",null,object : MethodChannel.Result {
                    override fun notImplemented() {
                    }

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    }

                    override fun success(result: Any?) {
                        if (result != null){
                            // result is Any?, so only a Boolean false equals false. A string
                            // "false" would not match.
                            if(result == false){
                                membershipRepo.clearAuthentication(true)
                            }
                        }
                    }
                })
        //register with the MethodChannel
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "loginFromRegister" -> {
                    // The arguments must be a Map, or the cast throws inside the handler.
                    loginShipMateFromRegister(call.arguments as Map<*,*>)
                    result.success("Success")
                }
                "signOut" -> {
                    // This is the same clearAuthentication(true) call that a false tokenValidate
                    // reply makes.
                    membershipRepo.clearAuthentication(true)
                    result.success(null)
                }
                else -> {
                    // Unknown methods are only logged. result is not called for them.
                    Log.i("new method came", call.method)
                }
            }
        }
    }
    /**
     * toString turns a missing key into the text "null". Only first and last name are carried
     * over, and the second constructor argument is null.
     */
    private fun loginShipMateFromRegister(profileMap : Map<*,*>) {
        val loginResponse =  MembershipAuthenticationResponse(MembershipProfile(
                profileMap["firstName"].toString(),
                profileMap["lastName"].toString()), null)
        membershipRepo.updateMembershipStatusBar(loginResponse)
    }

    private fun flutterUserManager(flutterEngine: FlutterEngine){
        //register with the MethodChannel
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "FlutterUserChannel")
        //register with the MethodChannel
        channel.setMethodCallHandler { call, result ->

            when (call.method) {
                "updateUser" -> {
                    // Arguments must be a Map, or the cast throws. A missing key is sent as the
                    // text "null". Dart is answered when registration emits or fails.
                    val arg = call.arguments as Map<*,*>
                    userRepo.register(createUser(arg["name"].toString(),
                            arg["email"].toString(),
                            arg["phone"].toString()))
                            .subscribe({
                                result.success(true);
                            }, { result.error("register", it.message, null) })
                    }
                "getUserToken" -> {
                        // blockingFirst waits on the calling thread until userObservable emits.
                        // The token may be null, and a null token is passed to Dart as is.
                        val userToken = userRepo.userObservable.blockingFirst().accessToken
                        // The log records only whether a token exists, never its value.
                        Log.i("New user token   ", if (userToken == null) "null" else "<hidden>")
                        result.success(userToken);
                    }
                "registerNewUser" -> {
                    // Registration happens only while the user has no access token; otherwise
                    // Dart is answered false.
                    if (userRepo.userObservable.blockingFirst().accessToken == null) {
                        // This arguments handling matches updateUser: the value must be a Map, and
                        // missing keys become the text "null".
                        val arg = call.arguments as Map<*,*>
                        userRepo.register(createUser(arg["name"].toString(),
                                arg["email"].toString(),
                                arg["phone"].toString()))
                                .subscribe({
                                    result.success(true);
                                }, { result.error("register", it.message, null) })
                    } else result.success(false)

                }
                "getUserRoom"->{
                // The current user's room is read the same blocking way and returned without a
                // null check.
                val roomNumber = userRepo.userObservable.blockingFirst().room;
                Log.i("Current room number: " , roomNumber )
                result.success(roomNumber)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Dart receives only a Boolean from this channel. The Unknown and NotConnected states both map
     * to false.
     */
    private fun tvRemoteManager(flutterEngine:FlutterEngine){
        //register with the MethodChannel
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "TvRemoteChannel")

        //register with the MethodChannel
        channel.setMethodCallHandler { call, result ->

            when (call.method) {

                "isConnectedToRequiredNetwork" -> {
                    // The comma-separated SSID list is read from the snake-case key first and from
                    // the camel-case key second. A missing or blank value gives a null list. For
                    // example, the text "Lobby,Pool" becomes the list [Lobby, Pool]. Only the
                    // outer whitespace is trimmed.
                    val requiredNetworksStr = (EntityConfig.status
                            .mapNotNullAsFoundLoaded()
                            .blockingFirstOrNull()
                            ?.settings
                            ?.let { it.additionalConfigs["backend_nonius_requires_wifi"] as String?
                                    ?: it.additionalConfigs["backendNoniusRequiresWiFi"] as String? } ?: "")
                            .trim().takeIf { it.isNotEmpty() }
                            ?.split(",")

                    // defer postpones the SDK, location and Wi-Fi checks until blockingFirst
                    // subscribes below.
                    val canConnect: Observable<ConnectedToRequiredWiFi> = Observable.defer {
                        when {
                            // When no networks are required, any network counts as connected.
                            requiredNetworksStr.isNullOrEmpty() -> Observable.just(ConnectedToRequiredWiFi.Connected)    // if no required network, can connect to anything

                            // On API 28 and later this branch first checks that location services
                            // are on. If they are off, the code reports Unknown instead of trying
                            // to read the SSID.
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {

                                val locationManager = CFApp.storedContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                                val locationEnabled: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) locationManager.isLocationEnabled else locationManager.getProviders(true).isNotEmpty()

                                Log.d("LocationManager", if (locationEnabled) "Location Services Enabled" else "Location Services Disabled")
                                when {
                                    !locationEnabled -> Observable.just(ConnectedToRequiredWiFi.Unknown)  // not enabled, can't detect, but could be connected, we don't know.

                                    (CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.ssid == "<unknown ssid>" -> {
                                         // "<unknown ssid>" is the placeholder WifiManager returns
                                         // when the SSID cannot be read, so the result stays
                                         // Unknown.
                                         Observable.just(ConnectedToRequiredWiFi.Unknown)
                                    }

                                    else -> NetworkObservable.networkConnectionObservable
                                            .map { (connected, type) ->
                                                if (connected && type == "WIFI") {
                                                    val wm = CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                                                    // WifiManager reports the SSID wrapped in double
                                                    // quotes, so the quotes are removed before matching.
                                                    // For example, "\"Lobby\"" becomes Lobby.
                                                    val ssid = wm.connectionInfo?.ssid?.replace("\"", "")
                                                    // The match is exact and case-sensitive against the
                                                    // list entries. A null SSID matches nothing and
                                                    // gives NotConnected.
                                                    if (requiredNetworksStr.contains(ssid)) ConnectedToRequiredWiFi.Connected
                                                    else ConnectedToRequiredWiFi.NotConnected
                                                } else ConnectedToRequiredWiFi.NotConnected
                                            }
                                }
                            }
                            else -> NetworkObservable.networkConnectionObservable
                                    .map { (connected, type) ->
                                        if (connected && type == "WIFI") {
                                            // Below API 28 there is no location check. The SSID is
                                            // read directly whenever the network type is WIFI.
                                            val wm = CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                                            val ssid = wm.connectionInfo?.ssid?.replace("\"", "")
                                            if (requiredNetworksStr.contains(ssid)) ConnectedToRequiredWiFi.Connected
                                            else ConnectedToRequiredWiFi.NotConnected
                                        } else ConnectedToRequiredWiFi.NotConnected
                                    }
                        }
                    }

                    // This blocks until the first network state arrives. Only a connected network
                    // of type "WIFI" can produce Connected.
                    val state = canConnect.blockingFirst()
                    Log.i("${TAG} - NetWorkState - $state")
                    if (state== ConnectedToRequiredWiFi.Connected){
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }
                else -> {
                    Log.i("New method came (${call.method}) on TvRemoteChannel")
                }
            }
        }
    }

    /**
     * The flag stored under "hasRead" in AppStorage is shared with the rest of the app. Methods
     * this channel does not list get no reply.
     */
    private fun checkoutStatus(flutterEngine: FlutterEngine){
        //register with the  MethodChannel
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "GetUserChanel/checkoutStatus")
        //register with the MethodChannel
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "HasReadBeforeCheckout" -> {
                    // The stored value is returned as is, which may be null if the flag was never
                    // set.
                    result.success(AppStorage.getInstance(CFApp.storedContext).get("hasRead"))
                }
                "SetReadBeforeCheckout" -> {
                    // SetReadBeforeCheckout always stores false. It never stores true.
                    AppStorage.getInstance(CFApp.storedContext).set("hasRead",false)
                    result.success(null)
                }

            }

        }
    }


    private fun sendBillUserData(flutterEngine: FlutterEngine){
        //register with the MethodChannel
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "Bill/userData")
        //register with the MethodChannel
        channel.setMethodCallHandler { call, result ->
            when (call.method) {

                "getUserBillData" -> {
                    val user = userRepo.userObservable.blockingFirst()
                    // Room, server id, account id and access token are taken from the first user
                    // emission and sent to Dart as one JSON string.
                    val configuration = ConfigUserBillFlutter(
                            user.room,
                            user.serverId,
                            user.accountId,
                            user.accessToken
                        );
                    val data = gson.toJson(configuration);
                    result.success(data);
                }
                "startNativeCheckoutStatus" ->{
                    // A new CheckoutRepository is made for every call. A non-numeric argument
                    // parses to null, and that null is passed to the refresh.
                    val checkoutRepo = CheckoutRepository()
                    checkoutRepo.refreshCheckoutStatus(call.arguments.toString().toLongOrNull()).subscribe({}, logError(TAG, "Refreshing Checkout Status"))
                    // The reply is sent at once, before the refresh finishes. Refresh errors are
                    // only logged.
                    result.success("Checkout Status Native Started")
                }
                else -> {
                    Log.i("new method came", call.method)
                }
            }

        }
    }

    private fun sendScreenAndViewData(flutterEngine: FlutterEngine){
        //register with the MethodChannel
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "View/viewData")
        //register with the MethodChannel
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "getScreenData" -> {
                    val value = call.arguments;
                    // first throws when no screen has the given id. If there is no configuration,
                    // the safe call yields null and Gson serialises it as "null".
                    val data = gson.toJson(ConfigurationManager.getConfiguration()?.screens?.first { it.id == value });
                    result.success(data);
                }
                "getPlaceData" -> {
                    val argMap = call.arguments as Map<*,*>
                    // The screen and the view are both picked by exact id match from the argument
                    // map. A missing id makes first throw.
                    val screen = ConfigurationManager.getConfiguration()?.screens?.first { it.id == argMap["screenId"] }
                    val view = screen?.views?.first { it.id == argMap["viewId"] }
                    val data = view?.links?.contents;
                    // A null contents value becomes the text "null" here.
                    val dataUrl = data.toString()
                    val currentLanguage = Localization.getCurrentLanguage()

                    // Only the first "language=null" is replaced. For example,
                    // "/p?language=null&a=1" with the language "en" becomes "/p?language=en&a=1".
                    // If the text is not present, the URL is left unchanged.
                    val dataUrlWithLanguage = Regex("language=null").replaceFirst(dataUrl, "language="+currentLanguage);
                    // The API host is prefixed to the relative contents URL.
                    result.success(MySightApi2.Get().host+dataUrlWithLanguage);
                }
            }

        }
    }

    private fun getMyStaysData(flutterEngine: FlutterEngine){
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "myStaysChannel")
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "getChatUserId"-> {
                    result.success(userRepo.userObservable.blockingFirst().serverId);
                }
                "getCheckinTime" -> {
                    // If no loaded entity config is available, the reply is null.
                    val entityConfig = EntityConfig.status
                        .mapNotNullAsFoundLoaded()
                        .blockingFirstOrNull()
                    result.success(entityConfig?.settings?.appConfig?.checkInTime);
                }
                "getCheckinType" -> {
                    val entityConfig = EntityConfig.status
                        .mapNotNullAsFoundLoaded()
                        .blockingFirstOrNull()
                    result.success(entityConfig?.settings?.appConfig?.checkInType);
                }
                "getDeviceTokenId"->{
                   // The push id is read twice, once for the log and once for the reply.
                   Log.i("getDeviceTokenId " ,repo.getPushNotificationId() )
                    result.success(repo.getPushNotificationId());
                }
                else -> {
                    Log.i("No method called " , call.method)
                }
            }

        }
    }

    /**
     * The engine is started first, and the JSON config is sent on the main thread once startEngine
     * completes. If the engine is still not cached at that point, nothing is sent and only a
     * message is printed. No reply from Dart is awaited.
     */
    override fun configEngine(config: AppConfigurationToFlutter): Completable {
    return startEngine().observeOn(AndroidSchedulers.mainThread()).doOnComplete({
        val flutterEngine = FlutterEngineCache.getInstance().get(flutterEngineKey);
        if (flutterEngine ==null) System.out.print("No flutter engine configured");
       else{
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "AppConfigChannel/config")
           val data = gson.toJson(config)
            Log.i(TAG, "Configuring flutter engine");
            channel.invokeMethod("config", data);
        }
    });
    }

    /**
     * Fire-and-forget: if no engine is cached, the language change is dropped without sending.
     */
    override fun changeLanguage(config: ConfigLangFlutter) {
        val flutterEngine = FlutterEngineCache.getInstance().get(flutterEngineKey)
        if (flutterEngine == null) {
            return
        } else {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "ChangeLang/newLang")
            val data = gson.toJson(config)
            channel.invokeMethod("newLang", data)
        }
    }
    /**
     * Same pattern as changeLanguage: the units config is sent as JSON, or dropped when no engine
     * is cached.
     */
    override fun changeUnits(config: ConfigUnitsFlutter) {
        val flutterEngine = FlutterEngineCache.getInstance().get(flutterEngineKey)
        if (flutterEngine == null) {
            return
        } else {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "ChangeUnits/newUnits")
            val data = gson.toJson(config)
            channel.invokeMethod("newUnits", data)
        }
    }
    /**
     * The 20 characters are drawn from acceptedChars.
     * A new salt is made for every request.
     */
    private fun generateSalt() =
            (1..20)
                    .map { _ -> acceptedChars.random() }
                    .joinToString("")

    /**
     * This collects the reservation lookup subscriptions made by the handler below.
     */
    private val disposables = CompositeDisposable()
    /**
     * Each call replaces the handler on "Reservation/validation" and captures this call's context
     * and intent. The flow is: registUser looks up the reservation, registers the user, then polls
     * until a registered user exists; onRegistUserComplete starts the captured intent.
     */
    override fun dynamicLinkReservationRegistrationHandler(context: Context, intent: Intent?) {

        val flutterEngine = FlutterEngineCache.getInstance().get(flutterEngineKey)
        if (flutterEngine == null) {
            return
        } else {
            val tag = "Reservation/validation";
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, tag)

            //register with the platform channel dynamicLinkReservationRegistrationHandler
            channel.setMethodCallHandler { call, result ->
                when (call.method) {
                    "registUser" -> {
                        Log.i("$tag - registUser - args: ${call.arguments}")
                        // A fresh salt goes with every lookup request.
                        val salt = generateSalt()
                        // A loaded config with no tenant gives an empty string. When no loaded
                        // config is available, the result is null.
                        val networkTenant = EntityConfig.status
                                .mapNotNullAsFoundLoaded()
                                .blockingFirstOrNull()
                                ?.let { it.settings.appConfig.noniusTenant ?: "" }
                        val arg = call.arguments as Map<*, *>
                        val apiGetReservation = ApiCheckinBGuest()
                        // The lookup result is observed on the main thread, so registration and
                        // the Handler below start there.
                        val apiCall: Single<ReservationBGuestObject> = apiGetReservation
                                .getReservationInfo(networkTenant!!,
                                        arg["reservationNumber"].toString(),
                                        arg["lastName"].toString(),
                                        salt)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess({
                                    // The user is built from the reservation fields. The locator
                                    // falls back to the reservationNumber argument when the
                                    // reservation has no number.
                                    userRepo.register(createUser(it.reservation?.name!!, it.reservation?.email!!, "00000000", locator = it.reservation?.number ?: arg["reservationNumber"].toString(), surname = it.reservation?.lastName!!))
                                            .subscribe {
                                                // After registration emits, hasRegisteredUser is
                                                // checked every 200 ms. The counter starts at 1 and
                                                // grows by one per failed check, and the reply is
                                                // false once it passes 25. That is 26 checks, or
                                                // about 5.2 seconds, before Dart gets false. It gets
                                                // true as soon as a check succeeds.
                                                Handler(Looper.getMainLooper()).apply {
                                                    var counter = 1;
                                                    val tryLimit = 25;
                                                    val pollTime = 200L
                                                    // polls until the registered user is available or the tries run out
                                                    val doAfter: Runnable = object : Runnable {
                                                        override fun run() {
                                                            if (userRepo.hasRegisteredUser) {
                                                                result.success(true)
                                                            } else {
                                                                if (counter > tryLimit) {
                                                                    result.success(false)
                                                                } else {
                                                                    counter++
                                                                    postDelayed(this, pollTime)
                                                                }
                                                            }
                                                        }
                                                    }
                                                    postDelayed(doAfter, pollTime);
                                                }
                                            }
                                }).doOnError {
                                    // A failed lookup answers Dart with false. The error is also
                                    // logged by the subscriber below.
                                    result.success(false)
                                }


                        // Subscribing here is what starts the lookup. The disposable is kept in
                        // disposables.
                        disposables += apiCall.logSubscribe(tag, "Getting Reservation Info")
                                .subscribe(Functions.emptyConsumer(), logError(tag, "Getting Reservation Info"))
                    }
                    "onRegistUserComplete" -> {
                        Log.i("$tag - onRegistUserComplete")
                        // This starts the intent captured when the handler was registered, from
                        // that same context.
                        context.startActivity(intent);
                    }
                    "onCancel" -> {
                        Log.i("$tag - onCancel")
                    }
                }
            }
        }

    }

    /**
     * The channels are pulled out of a packed colour int and alpha is dropped. For example,
     * 0xFF3366CC becomes "51,102,204".
     */
    fun formatColor(color: Int): String {
        val r: Int = (color shr 16) and 0xFF
        val g: Int = (color shr 8) and 0xFF
        val b = color and 0xFF
        return "$r,$g,$b"
    }

    /**
     * This updates the shortcut flag, gathers entity, theme, locale and user values, and sends
     * them through configEngine, so it also starts the engine if needed. userObservable is read
     * twice with blockingFirst.
     */
    override fun refreshConfig(entity: EntityConfig.Status.Loaded): Completable {
        setShortcutEnabled(entity.settings.appConfig.roomControl ?: false)
        val idEntity = entity.entity.id
        val entityCurrency = entity.settings.appConfig.currency
        val backendNonius = entity.settings.appConfig.noniusTenant
        val language =  Localization.getCurrentLanguage()
        val tenant = entity.settings.appConfig.timezone
        val entityName = entity.entity.name
        val userToken = userRepo.userObservable.blockingFirst().accessToken
        val appId= entity.appId
        val translation = Localization.translations()

        val mySightUrl = AppObservables.build.server.toString()

        val favColor = formatColor(AppObservables.currentTheme.colorOverWhite)
        val primColor =  formatColor(AppObservables.currentTheme.mainColor)
        val contPrim = formatColor(AppObservables.currentTheme.mainTextColor)
        val background =  formatColor(AppObservables.currentTheme.bgColor)
        // contSec uses the same text colour as contPrim, and secondary uses the same main colour
        // as primColor.
        val contSec = formatColor(AppObservables.currentTheme.mainTextColor)
        val secondary =  formatColor(AppObservables.currentTheme.mainColor)

        val pressReaderConfiguration = entity.settings.appConfig.pressReaderConfiguration
        val membership = entity.settings.appConfig.membership
        val entityLocation = entity.entity.getContact(com.zalletra.services.Contact.Type.Coordinates)?.contact
        val unitSystem = UnitUtils.getSystem().toString();
        val additionalConfigs = entity.settings.appConfig.additionalConfigs
        val useWaze = entity.entity.isWazeActive
        val useCabify = entity.entity.isCabifyActive
        val useCityMapper = entity.entity.isCityMapperActive
        val useUber = entity.entity.isUberActive
        val useBackendNonius = entity.settings.appConfig.backendNonius
        val useTwentyFourHoursClock = DateFormat.is24HourFormat(CFApp.storedContext)
        val userId = userRepo.userObservable.blockingFirst().serverId
        // When the entity leaves billItemHasTime unset, it defaults to true.
        val billItemHastime = entity.settings.appConfig.billItemHasTime ?: true
        val hasExpressCheckout = entity.settings.appConfig.hasExpressCheckout
        val useTransactionsOnExpressCheckOut = entity.settings.appConfig.useTransactionsOnExpressCheckOut
        val entityContacts = entity.entity.contacts
        val contacts = getContactsList(entityContacts)

        // moves the configured default airport to the front of the list
        val airportsPrioritized = entity.run {
            // For example, airports [LIS, OPO, FAO] with default_airport "OPO" gives index 1 and
            // the list [OPO, LIS, FAO]. An index of 0 or -1, or a blank preference, keeps the
            // original order. A null airports list stays null.
            settings.appConfig.airports?.let { airports ->
                (settings.additionalConfigs["default_airport"] as String?).orEmpty().trim().takeIf { it.isNotEmpty() }?.let { pref ->
                    airports.indexOfFirst { it.iata==pref }
                            .let { idx ->
                                airports.toMutableList().apply{ if (idx > 0) add(0, removeAt(idx)) }

                            }
                } ?: airports
            }
        }

        val posVersion = entity.settings.appConfig.posConfig?.version;
        // The arguments are positional, so their order must match the AppConfigurationToFlutter
        // constructor.
        return configEngine(AppConfigurationToFlutter(
                idEntity,
                entityCurrency,
                backendNonius,
                language,
                tenant,
                entityName,
                userToken,
                appId,
                translation,
                mySightUrl,
                favColor,
                primColor,
                contPrim,
                background,
                contSec,
                secondary,
                pressReaderConfiguration,
                membership,
                entityLocation,
                unitSystem,
                additionalConfigs,
                useWaze,
                useCabify,
                useCityMapper,
                useUber,
                useBackendNonius,
                useTwentyFourHoursClock,
                userId,
                billItemHastime,
                hasExpressCheckout,
                useTransactionsOnExpressCheckOut,
                contacts,
                airportsPrioritized,
                posVersion
        ))
    }



    /**
     * The service contact is mapped field by field: descriptionCode becomes contactContext and
     * refCode becomes description.
     */
    private fun getContactsList(contacts: Collection<com.zalletra.services.Contact>): List<Contact> {
        return contacts.map {
            Contact(
                    id =it.id ,
                    contact = it.contact,
                    contactContext =  it.descriptionCode,
                    description =  it.refCode)
        }

    }
    /**
     * The title is cast to String. Clicking the shortcut runs checkinOrOpen with the clicked
     * view's context.
     */
    private fun createShortcut() = ShortcutItem(t("Room_control_title") as String,
            icon = R.drawable.room_control,
            onClick= { view -> checkinOrOpen(view.context) })


    /**
     * This blocks on the first check-in state. NoCheckin shows a check-in dialog that carries the
     * room-control route intent; every other state opens that route directly.
     */
    private fun checkinOrOpen(context: Context) {
        val intent = when (checkinManager.state.blockingFirst()) {
            CheckinNoniusState.NoCheckin -> {
                // Building this config already calls flutterRouteIntent, which pushes "/domotic"
                // onto the engine before the dialog appears.
                val config = CheckinDialogConfig(
                        "RoomControl",
                        flutterRouteIntent("/domotic"),
                        R.drawable.room_control,
                        t("Room_control_title"),
                        "${t("confirm_room_control")}\n\n${t("confirm_reservation_number")}",
                        t("confirm_room_control"),
                        t("Label_wdaa_open"),
                        true
                )

                CheckinHelper.getCheckinDialogIntent(
                        context,
                        config)
            }
            is CheckinNoniusState.CheckedIn -> flutterRouteIntent("/domotic")
            else -> flutterRouteIntent("/domotic")
        }

        // The chosen intent is started from the caller's context.
        context.startActivity(intent)

    }

    /**
     * "checkout" is sent to Dart on UserChannel/user only when an engine is cached, but the cache
     * flag is set to true either way. flutterRouteIntent reads that flag, so after this runs it no
     * longer calls this method.
     */
    override fun checkoutFlutterUser() {
        Log.i(TAG, "Clearing flutter user related data...")
        val engine = FlutterEngineCache.getInstance().get(flutterEngineKey)
        engine?.dartExecutor?.binaryMessenger?.let { MethodChannel(it, "UserChannel/user") }?.invokeMethod("checkout", null)
        FlutterStateManager.storeFlutterDataStateInCache(true)

    }
}
