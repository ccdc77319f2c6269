/*
 * Robolectric tests of ApiCheckinBGuest's four calls over HTTPS, with the test server reached
 * through TestApp.https. The first test checks each call's answer against the data file. The
 * second checks that a wrong last name fails with HTTP 404. It also checks that an unknown
 * reservation gives an empty form URL rather than an error.
 */
package com.zalletra.checkinbguest

import com.zalletra.TestApp
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** ApiCheckinBGuest's four calls against the stand-in on the fixed B-Guest hosts (hosts file, test certificate). */
@RunWith(RobolectricTestRunner::class)
class ApiCheckinBGuestTest {

    @Test
    fun theFourCallsAnswerFromTheDataFile() {
        // The first access to https starts the server's HTTPS side on port 443, which the calls'
        // hosts are pointed at.
        TestApp.https
        val api = ApiCheckinBGuest()

        val reservation = api.getReservationInfo("tenant-aurora", "R-1001", "Silva", "s4lt").blockingGet().reservation!!
        assertEquals(listOf("Ana", "ana.silva@example.com", "R-1001", "Silva"), listOf(reservation.name, reservation.email, reservation.number, reservation.lastName))
        // getWebFormUrl is a suspend function, so runBlocking waits for its answer.
        assertEquals("https://checkin.example.com/aurora/form/R-1001", runBlocking { api.getWebFormUrl(42, "R-1001", "Silva") })
        assertEquals("https://links.example.com/checkin/aurora/R-1001", api.getDynamicLink(42, "R-1001", "Silva", "2024-06-10").blockingGet().url)
        val hub = api.getReservationInfoFromHub("https://integrator.b-guest.com/hub/reservations/R-1001").blockingGet()
        assertEquals("tenant-aurora" to "Ana", hub.tenantId to hub.reservation!!.name)
    }

    @Test
    fun aWrongLastNameFailsAndAnUnknownReservationHasNoForm() {
        TestApp.https
        val api = ApiCheckinBGuest()

        // awaitDone limits the wait to 10 seconds instead of blocking without a limit.
        val error = api.getReservationInfo("tenant-aurora", "R-1001", "Costa", "s4lt").test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS)
        error.assertError { it is HttpException && it.code() == 404 }
        // An unknown reservation must give an empty string, not an exception.
        assertEquals("", runBlocking { api.getWebFormUrl(42, "R-9999", "Silva") })
    }
}
