// Stand-in for the app's own API server and the B-Guest registration, integrator and online check-in services, answering from a JSON data file.
package standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * One handler serves every host: the app's API over HTTP on [port], and, after [startHttps], the
 * B-Guest hosts (pointed at 127.0.0.1 by a hosts file) over HTTPS. Their paths do not overlap.
 */
class StandInServer(dataFile: File, val port: Int) {

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val data: JsonObject = dataFile.reader().use { gson.fromJson(it, JsonObject::class.java) }

    /** Registered push tokens by id, as sent (RegisterTokenRequest JSON). */
    val tokens: MutableMap<Long, JsonObject> = ConcurrentHashMap()

    /** Registered users by serverId: the registration body plus the fields answered. */
    val users: MutableMap<Long, JsonObject> = ConcurrentHashMap()

    /** When false, `GET status` answers 503. */
    @Volatile
    var serverUp: Boolean = data["serverUp"].asBoolean

    @Volatile
    var conciergeAvailable: Boolean = data["conciergeAvailable"].asBoolean

    private val nextTokenId = AtomicLong(1)
    private val nextUserId = AtomicLong(1)
    private val servers = mutableListOf<HttpServer>()

    /** The app's API address, for Server(api = ...). */
    val baseUrl: String get() = "http://localhost:${servers.first().address.port}/"

    fun start() {
        serve(HttpServer.create(InetSocketAddress(port), 0))
    }

    fun startHttps(keyStore: File, password: String, httpsPort: Int = 443) {
        val store = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.inputStream().use { store.load(it, password.toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(store, password.toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        serve(HttpsServer.create(InetSocketAddress(httpsPort), 0).apply { httpsConfigurator = HttpsConfigurator(ssl) })
    }

    fun stop() {
        servers.forEach { it.stop(0) }
        servers.clear()
    }

    private fun serve(server: HttpServer) {
        server.createContext("/") { handle(it) }
        server.start()
        servers += server
    }

    private class Reply(val code: Int, val body: JsonElement? = null)

    private fun ok(body: JsonElement) = Reply(200, body)
    private fun notFound() = Reply(404, JsonObject().apply { addProperty("error", "not found") })

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.path.trim('/')
            val query = parseQuery(exchange.requestURI.rawQuery)
            val body = exchange.requestBody.reader().readText()
            // Push tokens belong to a registered user: their requests carry its access token.
            val bearer = exchange.requestHeaders.getFirst("Authorization")
            val authorized = users.values.any { bearer == "Bearer ${it["accessToken"].asString}" }
            route(exchange.requestMethod, path.split("/"), path, query, body, authorized)
        } catch (e: Exception) {
            Reply(500, JsonObject().apply { addProperty("error", e.toString()) })
        }
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.code, -1)
        } else {
            val bytes = gson.toJson(reply.body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    private fun route(method: String, p: List<String>, path: String, q: Map<String, String>, body: String, authorized: Boolean): Reply =
        when {
            // The app's API
            p[0] == "tokens" && !authorized -> Reply(401)
            method == "GET" && p.size == 3 && p[0] == "apps" && p[2] in setOf("configuration", "entity") ->
                data["apps"].asJsonObject[p[1]]?.asJsonObject?.get(p[2])?.let { ok(it) } ?: notFound()
            method == "GET" && p.size == 2 && p[0] == "pins" ->
                data["pins"].asJsonObject[p[1]]?.let { ok(JsonObject().apply { add("applicationId", it) }) } ?: notFound()
            method == "POST" && path == "users" -> registerUser(gson.fromJson(body, JsonObject::class.java))
            method == "GET" && path == "checkout-status" -> checkoutStatus(q["accountId"])
            method == "POST" && path == "tokens" -> {
                val id = nextTokenId.getAndIncrement()
                tokens[id] = gson.fromJson(body, JsonObject::class.java)
                ok(idJson(id))
            }
            p.size == 2 && p[0] == "tokens" -> token(method, p[1].toLongOrNull(), body)
            method == "GET" && path == "status" ->
                if (serverUp) ok(JsonObject().apply { addProperty("up", true) }) else Reply(503, JsonObject().apply { addProperty("up", false) })
            method == "GET" && path == "concierge/status" -> ok(JsonObject().apply { addProperty("available", conciergeAvailable) })
            method == "GET" && path == "dynamic-links/check-in-online" ->
                findReservation(q["EntityId"], q["ReservationNumber"], q["GuestLastName"])
                    ?.let { ok(JsonObject().apply { add("url", it["dynamicLink"]) }) } ?: notFound()

            // B-Guest registrations
            method == "GET" && path == REGISTRATIONS_PATH -> registration(q)
            // Online check-in service
            method == "GET" && path == "b2b/reservations/check-in-online/url" ->
                findReservation(q["entityId"], q["number"], q["lastName"])?.let {
                    ok(JsonObject().apply { addProperty("available", true); add("url", it["formUrl"]) })
                } ?: notFound()
            // Integrator hub
            method == "GET" -> reservations().firstOrNull { it["hubPath"]?.asString == path }?.let {
                ok(JsonObject().apply { add("tenantId", it["tenantId"]); add("reservation", guestFields(it)) })
            } ?: notFound()
            else -> notFound()
        }

    private fun idJson(id: Long) = JsonObject().apply { addProperty("id", id) }

    private fun token(method: String, id: Long?, body: String): Reply {
        if (id == null || id !in tokens) return notFound()
        return when (method) {
            "GET" -> ok(tokens.getValue(id))
            "PUT" -> {
                tokens[id] = gson.fromJson(body, JsonObject::class.java)
                ok(idJson(id))
            }
            "DELETE" -> {
                tokens.remove(id)
                Reply(204)
            }
            else -> notFound()
        }
    }

    /** The room comes from the reservation whose number and last name are the locator and surname. */
    private fun registerUser(registration: JsonObject): Reply {
        val serverId = nextUserId.getAndIncrement()
        val reservation = reservations().firstOrNull {
            it["number"].asString == registration["locator"]?.asString &&
                it["lastName"].asString.equals(registration["surname"]?.asString, ignoreCase = true)
        }
        val user = JsonObject().apply {
            addProperty("serverId", serverId)
            addProperty("accessToken", UUID.randomUUID().toString())
            add("room", reservation?.get("room"))
            addProperty("accountId", 1000 + serverId)
            add("name", registration["name"])
            add("email", registration["email"])
        }
        users[serverId] = registration.deepCopy().apply { user.entrySet().forEach { (k, v) -> add(k, v) } }
        return ok(user)
    }

    private fun checkoutStatus(accountId: String?): Reply {
        val status = accountId?.let { data["checkoutStatus"].asJsonObject[it] } ?: return notFound()
        return ok(JsonObject().apply { addProperty("accountId", accountId.toLong()); add("status", status) })
    }

    /** 403 when the hash is not SHA-256 of tenantId+reservationNumber+lastName+salt+key, else the guest's reservation. */
    private fun registration(q: Map<String, String>): Reply {
        val expected = sha256Hex(listOf("tenantId", "reservationNumber", "lastName", "salt").joinToString("") { q[it] ?: "" } + RESERVATION_KEY)
        if (!expected.equals(q["hash"], ignoreCase = true)) return Reply(403, JsonObject().apply { addProperty("error", "invalid hash") })
        val reservation = reservations().firstOrNull {
            it["tenantId"].asString == q["tenantId"] && it["number"].asString == q["reservationNumber"] &&
                it["lastName"].asString.equals(q["lastName"], ignoreCase = true)
        } ?: return notFound()
        return ok(JsonObject().apply { add("reservation", guestFields(reservation)) })
    }

    private fun guestFields(reservation: JsonObject) = JsonObject().apply {
        GUEST_FIELDS.forEach { add(it, reservation[it]) }
    }

    private fun reservations() = data["reservations"].asJsonArray.map { it.asJsonObject }

    private fun findReservation(entityId: String?, number: String?, lastName: String?) =
        reservations().firstOrNull {
            it["entityId"].asString == entityId && it["number"].asString == number &&
                it["lastName"].asString.equals(lastName, ignoreCase = true)
        }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    companion object {
        const val REGISTRATIONS_PATH = "api/v1/reservations"
        const val RESERVATION_KEY = "YOUR_RESERVATION_KEY"
        private val GUEST_FIELDS = listOf("number", "name", "lastName", "email", "checkInDate", "checkOutDate", "room")

        fun sha256Hex(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}

/**
 * Args: data file, port. With -Dstandin.keystore and -Dstandin.keystorePassword it also serves
 * HTTPS on 443 for the B-Guest hosts.
 */
fun main(args: Array<String>) {
    val server = StandInServer(File(args[0]), args[1].toInt())
    server.start()
    println("Stand-in server: ${server.baseUrl}")
    val keyStore = System.getProperty("standin.keystore")
    if (keyStore != null) {
        server.startHttps(File(keyStore), System.getProperty("standin.keystorePassword") ?: "")
        println("Stand-in server: https on 443")
    }
}
