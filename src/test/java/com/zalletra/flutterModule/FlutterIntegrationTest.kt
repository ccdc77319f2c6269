/*
 * Tests the Flutter bridge by playing the Dart side of the cached engine. Each test reads what
 * Android invoked on a channel and calls Android's handlers as Dart would. The engine lives in
 * FlutterEngineCache under "flutter_engine", and the @Before empties that entry so TestApp.start
 * has to create it. koin resolves objects from the global Koin context, so the interface and
 * repositories checked are the ones the started app uses. call pumps the main looper until a reply
 * arrives, so handlers that answer later are awaited.
 */
package com.zalletra.flutterModule

import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import com.carlosefonseca.common.extensions.Optional
import com.google.gson.JsonParser
import com.zalletra.R
import com.zalletra.TestApp
import com.zalletra.app.FlutterStateManager
import com.zalletra.bill.CheckoutRepository
import com.zalletra.checkinnonius.CheckinDialogActivity
import com.zalletra.guestassistant.notifications.PushTokenRepository
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.membership.MembershipProfile
import com.zalletra.membership.MembershipRepository
import com.zalletra.membership.MembershipRepositoryInterface
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.DartReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The bridge from the app's start, with the run playing the Dart side of the stand-in engine. */
@RunWith(RobolectricTestRunner::class)
class FlutterIntegrationTest {

    private val cache = FlutterEngineCache.getInstance()
    /**
     * Getter, so every use reads the current cache entry; fails while the entry is empty.
     */
    private val engine get() = cache.get("flutter_engine")!!
    /**
     * Messenger on which the test both reads Android's invocations and makes Dart's calls.
     */
    private val dart get() = engine.dartExecutor.binaryMessenger
    private val fi get() = koin<FlutterIntegrationInterface>()

    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    /**
     * Arguments of Android's last invocation on channel; fails if none was made.
     */
    private fun sent(channel: String) = dart.invokedByAndroid(channel).last().arguments
    /**
     * Android sends JSON as strings; this casts the value and parses it into an object.
     */
    private fun json(s: Any?) = JsonParser.parseString(s as String).asJsonObject

    /** Calls [method] as Dart and waits for the answer's value. */
    private fun call(channel: String, method: String, args: Any? = null): Any? {
        val reply = dart.callFromDart(channel, method, args)
        // Each step advances the main looper by 200 ms, so delayed work posted by the handler can
        // run before the reply is checked.
        TestApp.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); reply.answer != null }
        // Fails with a cast error when the answer is not a Success; the error case is checked
        // separately through callFromDart.
        return (reply.answer as DartReply.Answer.Success).value
    }

    /**
     * Makes each test's start build a fresh engine. The first test then shows that a second start
     * reuses it.
     */
    @Before
    fun noEngineYet() = cache.put("flutter_engine", null)

    @Test
    fun engineStartsOnceAndGetsConfigRoutesAndTheRoomControlShortcut() {
        val splash = TestApp.start(781)
        val engine = engine
        // Expects the engine to start at /configuration and run Dart, and Android to register
        // handlers on exactly these seven channels.
        assertEquals("/configuration", engine.getNavigationChannel().initialRoute)
        assertTrue(engine.dartExecutor.isExecutingDart)
        assertEquals(setOf("Bill/userData", "View/viewData", "myStaysChannel", "Membership/membership",
                "GetUserChanel/checkoutStatus", "FlutterUserChannel", "TvRemoteChannel"), dart.androidChannels)
        // The config is one JSON string; the entity id, backend tenant, translated title, location
        // and airport list are compared in one go.
        val config = json(sent("AppConfigChannel/config"))
        assertEquals(listOf(42, "tenant-aurora", "Room control", "38.71,-9.14", "[{\"iata\":\"OPO\"},{\"iata\":\"LIS\"}]"),
                listOf(config["idEntity"].asInt, config["backendNonius"].asString, config["translation"].asJsonObject["Room_control_title"].asString,
                        config["entityLocation"].asString, config["airportsPrioritized"].toString()))

        // test() records every emission; single() requires exactly one so far.
        val shortcuts = fi.shortcutObservable.test()
        val item = shortcuts.values().single().value!!
        assertEquals("Room control" to R.drawable.room_control, item.title to item.icon)
        // With no user registered, the shortcut opens CheckinDialogActivity wrapping the
        // engine-bound Flutter intent. Once a user is registered, the same click starts
        // FlutterActivity directly.
        item.onClick(View(splash))
        val dialog = shadowOf(splash).nextStartedActivity
        assertEquals(CheckinDialogActivity::class.java.name, dialog.component!!.className)
        assertEquals("flutter_engine", dialog.getParcelableExtra<Intent>("intent")!!.getStringExtra(FlutterActivity.EXTRA_CACHED_ENGINE_ID))
        koin<UserRepositoryInterface>().register(createUser("Ana", "a@x.pt", "1", "R-1001", "Silva")).blockingGet()
        item.onClick(View(splash))
        assertEquals(FlutterActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Both clicks pushed /domotic, so the route is pushed even when the dialog comes first.
        assertEquals(listOf("/domotic", "/domotic"), engine.getNavigationChannel().pushedRoutes)

        // Expects flutterRouteIntent to navigate the engine to the route and return a new-task
        // intent bound to the cached engine.
        val intent = fi.flutterRouteIntent("/bill")
        assertEquals("/bill", engine.getNavigationChannel().currentRoute)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals("flutter_engine", intent.getStringExtra(FlutterActivity.EXTRA_CACHED_ENGINE_ID))
        fi.changeLanguage(ConfigLangFlutter("pt", mapOf("a" to "b")))
        fi.changeUnits(ConfigUnitsFlutter("IMPERIAL"))
        assertEquals("{\"language\":\"pt\",\"translation\":{\"a\":\"b\"}}", sent("ChangeLang/newLang"))
        assertEquals("{\"unitSystem\":\"IMPERIAL\"}", sent("ChangeUnits/newUnits"))
        // The first route intent checked the user out once; an explicit checkout sends it again.
        fi.checkoutFlutterUser()
        // Counts every checkout sent on UserChannel/user.
        assertEquals(listOf("checkout", "checkout"), dart.invokedByAndroid("UserChannel/user").map { it.method })
        assertTrue(FlutterStateManager.retrieveFlutterDataStateFromCache())

        // A start with the other configuration keeps the same engine and sends the config again
        // with tenant-rio. The shortcut stream then emits an empty Optional.
        TestApp.start(782)
        assertSame(engine, cache.get("flutter_engine"))
        assertEquals("tenant-rio", json(sent("AppConfigChannel/config"))["backendNonius"].asString)
        assertEquals(Optional(null), shortcuts.values().last())
    }

    @Test
    fun userBillAndStaysChannelsAnswerFromTheRegisteredUser() {
        TestApp.start()
        // With no user yet, there is no token.
        assertNull(call("FlutterUserChannel", "getUserToken"))
        assertEquals(true, call("FlutterUserChannel", "registerNewUser", mapOf("name" to "Rui", "email" to "r@x.pt", "phone" to "91")))
        assertEquals(true, call("FlutterUserChannel", "updateUser", mapOf("name" to "Rui C", "email" to "r@x.pt", "phone" to "92")))
        // A user with a token: no new registration, and Dart is still answered.
        assertEquals(false, call("FlutterUserChannel", "registerNewUser", mapOf("name" to "Eva", "email" to "e@x.pt", "phone" to "93")))
        val token = call("FlutterUserChannel", "getUserToken")
        // Finds the server record by the token Dart received, so the update is checked where it
        // was stored.
        val user = TestApp.server.users.values.single { it["accessToken"].asString == token }
        assertEquals("Rui C 92", user["name"].asString + " " + user["phone"].asString)
        val bill = json(call("Bill/userData", "getUserBillData"))
        assertEquals(listOf(user["serverId"], user["accountId"], user["accessToken"]), listOf(bill["serverId"], bill["accountId"], bill["accessToken"]))
        // The handler answers at once; the repository is then polled until it publishes COMPLETED
        // for 1002.
        assertEquals("Checkout Status Native Started", call("Bill/userData", "startNativeCheckoutStatus", 1002))
        TestApp.idleUntil { CheckoutRepository.status.blockingFirstOrNull() == CheckoutRepository.CheckoutStatus(1002, "COMPLETED") }
        // A registration that fails is answered as an error.
        TestApp.server.stop()
        // finally restarts the server so the remaining calls and later tests reach it.
        try {
            val failed = dart.callFromDart("FlutterUserChannel", "updateUser", mapOf("name" to "Rui", "email" to "r@x.pt", "phone" to "91"))
            TestApp.idleUntil { failed.answer != null }
            assertTrue(failed.answer is DartReply.Answer.Error)
        } finally { TestApp.server.start() }

        // The chat user id is expected to be the server id of the registered user.
        assertEquals(user["serverId"].asLong, call("myStaysChannel", "getChatUserId"))
        assertEquals("15:00 online", "${call("myStaysChannel", "getCheckinTime")} ${call("myStaysChannel", "getCheckinType")}")
        // Waits for the push token before asking, then expects the numeric string to be among the
        // tokens the server received.
        TestApp.idleUntil { koin<PushTokenRepository>().getPushNotificationId() != null }
        assertTrue((call("myStaysChannel", "getDeviceTokenId") as String).toLong() in TestApp.server.tokens)
    }

    @Test
    fun membershipCheckoutStatusAndViewChannels() {
        TestApp.start()
        val members = koin<MembershipRepositoryInterface>() as MembershipRepository
        // Expects the login to set the status-bar profile from the given first and last names.
        assertEquals("Success", call("Membership/membership", "loginFromRegister", mapOf("firstName" to "Ana", "lastName" to "Silva")))
        assertEquals(Optional(MembershipProfile("Ana", "Silva")), members.statusBarProfile.value)
        // Dart answers the start's tokenValidate: false clears the membership.
        dart.setDartHandler("Membership/membership") { _, r -> r.success(false) }
        // The reply to tokenValidate goes through the handler just set, so authentication and
        // profile must now be empty.
        assertEquals(Optional(null), members.authentication.value)
        assertEquals(Optional(null), members.statusBarProfile.value)
        call("Membership/membership", "loginFromRegister", mapOf("firstName" to "Rui"))
        // With no lastName given, the profile holds the text "null", not a null value.
        assertEquals(Optional(MembershipProfile("Rui", "null")), members.statusBarProfile.value)
        assertNull(call("Membership/membership", "signOut"))
        assertEquals(Optional(null), members.authentication.value)

        // Expected to answer null before any write and false after SetReadBeforeCheckout.
        assertNull(call("GetUserChanel/checkoutStatus", "HasReadBeforeCheckout"))
        assertNull(call("GetUserChanel/checkoutStatus", "SetReadBeforeCheckout"))
        assertEquals(false, call("GetUserChanel/checkoutStatus", "HasReadBeforeCheckout"))

        assertEquals("Places", json(call("View/viewData", "getScreenData", 1))["name"].asString)
        // The place URL is expected to carry the screen id and the language en as query values.
        assertEquals("http://localhost:18781/contents?language=en&screen=1",
                call("View/viewData", "getPlaceData", mapOf("screenId" to 1, "viewId" to 11)))
    }

    @Test
    fun tvRemoteAnswersFromTheRequiredWifiNetworks() {
        TestApp.start(781) // no required network
        // With no required network, the answer is true without any Wi-Fi set up.
        assertEquals(true, call("TvRemoteChannel", "isConnectedToRequiredNetwork"))

        val app = TestApp.start(782).application // requires "CasaDoRio-Guests"
        // Location on and an active Wi-Fi connection are set first; only the SSID then changes
        // between calls.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // A connected Wi-Fi network; the shadow leaves the type's name unset.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        // Sets the connected SSID on the shadow WifiManager, then asks the channel.
        fun onWifi(ssid: String): Any? {
            val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) }
            shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
            return call("TvRemoteChannel", "isConnectedToRequiredNetwork")
        }
        assertEquals(true, onWifi("CasaDoRio-Guests"))
        assertEquals(false, onWifi("Other"))
    }

    @Test
    fun reservationValidationRegistersTheReservationGuest() {
        val splash = TestApp.start()
        TestApp.https
        val next = Intent(splash, FlutterActivity::class.java)
        // Installs the Reservation/validation handler and gives it the intent to start once
        // registration completes.
        fi.dynamicLinkReservationRegistrationHandler(splash, next)
        val args = mapOf("reservationNumber" to "R-1001", "lastName" to "Nobody")
        // A last name that does not match the reservation answers false; the matching one answers
        // true and registers the guest.
        assertEquals(false, call("Reservation/validation", "registUser", args))
        assertEquals(true, call("Reservation/validation", "registUser", args + ("lastName" to "Silva")))
        // The registered guest is expected to have the reservation's room and to be stored on the
        // server under its locator.
        assertEquals("204", call("FlutterUserChannel", "getUserRoom"))
        assertTrue(TestApp.server.users.values.any { it["locator"].asString == "R-1001" && it["email"].asString == "ana.silva@example.com" })
        dart.callFromDart("Reservation/validation", "onRegistUserComplete")
        // The very intent given to the handler is the one started.
        assertSame(next, shadowOf(splash).nextStartedActivity)
    }
}
