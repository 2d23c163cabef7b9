// Stand-in for the INAR alert service, the backend behind https://service.example/api/v1/ that
// INARApi, CitizenApi, CitizenAuthApi, PublicApi and the alerts/live websocket talk to. It can't
// be had here, so this in-memory HTTP + websocket server on 127.0.0.1 does its work: devices and
// their request signatures, alerts and their filters, the live frames, and (CitizenAuth.kt,
// CitizenData.kt) the citizens' accounts and data. Operator calls stand in for the agencies'
// console: publishAlert, updateAlert, endAlert.
package ma.inar.app.stubs

import java.io.Closeable
import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** The service. [start] it, point the app at [baseUrl] (property `inar.api.base_url`), [close] it. */
class AlertService : Closeable {
    private val server = MockWebServer()
    private val random = SecureRandom()
    // Each open socket with what stops its heartbeat (nothing when the link asked for none).
    private val sockets = ConcurrentHashMap<WebSocket, () -> Unit>()
    private val beats = Executors.newSingleThreadScheduledExecutor { Thread(it, "alert-service-heartbeat").apply { isDaemon = true } }

    /** The service's clock (epoch ms); a run may move it to age tokens and codes. */
    var now: () -> Long = System::currentTimeMillis
    val devices = ConcurrentHashMap<String, Device>()
    val alerts = LinkedHashMap<String, JsonObject>()
    /** Served by GET config. */
    var config: JsonObject = JsonObject(emptyMap())
    val citizens = Citizens(this)

    val baseUrl: String get() = "http://127.0.0.1:${server.port}/api/v1/"

    fun start(): AlertService {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(Call(request, this@AlertService))
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() {
        sockets.keys.forEach { it.close(1001, null) }
        beats.shutdownNow()
        server.shutdown()
    }

    class Device(val id: String, val secret: String, val registeredAt: String, var language: String, val name: String) {
        var pushToken: String? = null
        var prefs: JsonObject = JsonObject(emptyMap())
        var position: JsonObject? = null
        var regions: List<String> = emptyList()
        /** alert id to when it was reported received. */
        val received = LinkedHashMap<String, String>()
        val acknowledged = LinkedHashSet<String>()
    }

    // ── operator calls ──

    /** Publishes [alert] (AlertDto's JSON, without id/status/times if new) and sends alert.issued. */
    fun publishAlert(alert: JsonObject): String = synchronized(this) {
        val id = alert.str("id") ?: "alert-${alerts.size + 1}-${token(3)}"
        val stamp = iso()
        val zones = (alert["zones"] as? JsonArray).orEmpty().mapIndexed { i, z ->
            val zone = z.jsonObject
            if (zone.str("id") != null) zone else JsonObject(zone + ("id" to JsonPrimitive("$id-z${i + 1}")))
        }
        alerts[id] = JsonObject(alert + obj("id" to id, "status" to "issued", "issued_at" to stamp, "updated_at" to stamp, "zones" to zones))
        id
    }.also { broadcast("alert.issued", it) }

    /** Merges [changes] into the alert, marks it updated and sends alert.updated. */
    fun updateAlert(id: String, changes: JsonObject) {
        synchronized(this) {
            val alert = alerts[id] ?: error("no alert $id")
            alerts[id] = JsonObject(alert + changes + obj("status" to "updated", "updated_at" to iso()))
        }
        broadcast("alert.updated", id)
    }

    /** Ends the alert as [status] ("resolved" or "expired") and sends alert.<status>. */
    fun endAlert(id: String, status: String = "resolved") {
        synchronized(this) {
            val alert = alerts[id] ?: error("no alert $id")
            alerts[id] = JsonObject(alert + obj("status" to status, "updated_at" to iso()))
        }
        broadcast("alert.$status", id)
    }

    private fun broadcast(type: String, alertId: String) {
        val frame = obj("type" to type, "data" to obj("alert_id" to alertId)).toString()
        sockets.keys.forEach { it.send(frame) }
    }

    // ── dispatch ──

    private fun handle(c: Call): MockResponse {
        if (c.at("GET", "alerts/live") != null && c.req.getHeader("Upgrade").equals("websocket", true)) return live(c)
        return try {
            synchronized(this) {
                checkSignature(c)
                route(c) ?: citizens.route(c) ?: throw Refused(404, "NOT_FOUND", "No route ${c.method} ${c.path}")
            }
        } catch (r: Refused) {
            c.failure(r)
        } catch (e: IllegalArgumentException) {
            // Unreadable JSON, a field of the wrong kind or a bad number.
            c.failure(Refused(400, "VALIDATION_ERROR", e.message))
        } catch (e: Exception) {
            c.failure(Refused(500, "INTERNAL", e.toString()))
        }
    }

    /** X-Device-ID / X-Device-Signature: HMAC-SHA256 (lowercase hex) of the raw body, keyed with the secret. */
    private fun checkSignature(c: Call) {
        val id = c.header("X-Device-ID") ?: return
        val device = devices[id] ?: throw Refused(401, "DEVICE_UNKNOWN", "Unknown device")
        val expected = hmac("HmacSHA256", device.secret.toByteArray(), c.body).toHex()
        val sent = c.header("X-Device-Signature").orEmpty()
        if (!MessageDigest.isEqual(expected.toByteArray(), sent.toByteArray())) throw Refused(401, "INVALID_SIGNATURE", "Bad signature")
        c.device = device
    }

    private fun own(c: Call, id: String): Device {
        val device = c.device ?: throw Refused(401, "INVALID_SIGNATURE", "Unsigned device call")
        if (device.id != id) throw Refused(403, "FORBIDDEN", "Another device")
        return device
    }

    private fun route(c: Call): MockResponse? {
        c.at("POST", "devices/register")?.let {
            val device = Device(token(16), token(32), iso(), c.need("language"),
                listOfNotNull(c.need("platform"), c.str("os_version")).joinToString(" "))
            device.pushToken = c.str("push_token")
            devices[device.id] = device
            return c.ok(obj("device_id" to device.id, "device_secret" to device.secret, "registered_at" to device.registeredAt), status = 201)
        }
        c.at("PUT", "devices/*/token")?.let { (id) -> own(c, id).pushToken = c.need("push_token"); return c.ok(null) }
        c.at("PUT", "devices/*/preferences")?.let { (id) ->
            val d = own(c, id)
            d.prefs = JsonObject(d.prefs + c.json.filterValues { it != JsonNull })
            val p = d.prefs
            val quiet = p["quiet_hours"]?.jsonObject?.let { JsonObject(obj("start" to "", "end" to "", "override_grade_3_4" to true) + it) }
            return c.ok(obj("language" to (p["language"] ?: d.language), "severity_filter" to (p["severity_filter"] ?: 1),
                "categories" to (p["categories"] ?: JsonArray(emptyList())), "quiet_hours" to quiet,
                "auto_detect_region" to (p["auto_detect_region"] ?: true)))
        }
        c.at("PUT", "devices/*/position")?.let { (id) ->
            own(c, id).position = obj("latitude" to c.number("latitude"), "longitude" to c.number("longitude"),
                "accuracy_meters" to c.json["accuracy_meters"], "timestamp" to c.str("timestamp"))
            return c.ok(null)
        }
        c.at("POST", "devices/*/receipts")?.let { (id) ->
            val d = own(c, id)
            (c.json["received"] as? JsonArray).orEmpty().forEach {
                d.received.putIfAbsent(it.jsonObject.str("alert_id") ?: throw Refused(400, "VALIDATION_ERROR", "alert_id required"), iso())
            }
            (c.json["acknowledged"] as? JsonArray).orEmpty().forEach { d.acknowledged += it.jsonPrimitive.content }
            return c.ok(null)
        }
        c.at("PUT", "devices/*/regions")?.let { (id) ->
            val d = own(c, id)
            d.regions = c.list("regions").map { it.jsonPrimitive.content }
            val at = d.position?.let { it.num("latitude") to it.num("longitude") }
            val auto = at?.let { (lat, lon) -> REGIONS.minBy { haversine(lat, lon, it.lat, it.lon) }.code }
            return c.ok(obj("manual" to d.regions, "auto" to listOfNotNull(auto)))
        }
        c.at("GET", "alerts/feed")?.let { return feed(c) }
        c.at("GET", "alerts/near")?.let {
            val lat = c.q("lat")?.toDouble() ?: throw Refused(400, "VALIDATION_ERROR", "lat required", "field" to "lat")
            val lon = c.q("lon")?.toDouble() ?: throw Refused(400, "VALIDATION_ERROR", "lon required", "field" to "lon")
            val radius = (c.q("radius_km")?.toDouble() ?: 50.0) * 1000
            return c.ok(alerts.values.filter { it.str("status") in ACTIVE && distance(it, lat, lon) <= radius })
        }
        c.at("GET", "alerts")?.let { return c.page(alerts.values.sortedByDescending { it.str("issued_at") }, 50) { it } }
        c.at("GET", "alerts/*")?.let { (id) -> return c.ok(alerts[id] ?: throw Refused(404, "ALERT_NOT_FOUND", "No alert $id")) }
        c.at("GET", "config")?.let { return c.ok(config) }
        c.at("GET", "regions")?.let {
            return c.ok(REGIONS.map { obj("code" to it.code, "name_ar" to it.ar, "name_fr" to it.fr, "name_amz" to null, "name_en" to it.en) })
        }
        return null
    }

    /**
     * The feed: an alert is in it when a zone lies within radius_km of lat/lon, or a zone is in
     * one of [regions] (without a position, or with followed=true: tagged "followed_region"), or,
     * with elsewhere=true, when it is seismic (tagged "elsewhere"). Without position or regions
     * every alert is in it. min_severity is a floor on severity. Ended alerts stay listed, so a
     * client learns they ended.
     */
    private fun feed(c: Call): MockResponse {
        val regions = c.q("regions")?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        val lat = c.q("lat")?.toDouble()
        val lon = c.q("lon")?.toDouble()
        val located = lat != null && lon != null
        val radius = (c.q("radius_km")?.toDouble() ?: 50.0) * 1000
        val min = c.q("min_severity")?.toInt() ?: 1
        val followed = c.q("followed") == "true"
        val elsewhere = c.q("elsewhere") == "true"
        val items = alerts.values.filter { (it["severity"]?.jsonPrimitive?.intOrNull ?: 0) >= min }.mapNotNull { alert ->
            val near = located && distance(alert, lat!!, lon!!) <= radius
            val inRegion = (alert["zones"] as? JsonArray).orEmpty().any { it.jsonObject.str("region_code") in regions }
            val relevance = when {
                near || (!located && regions.isEmpty()) -> null
                inRegion && (!located || followed) -> "followed_region"
                elsewhere && alert.str("category") == "seismic" -> "elsewhere"
                else -> return@mapNotNull null
            }
            JsonObject(alert + obj("relevance" to relevance))
        }.sortedWith(compareByDescending<JsonObject> { it["severity"]?.jsonPrimitive?.intOrNull ?: 0 }.thenByDescending { it.str("issued_at") })
        return c.page(items, 50) { it }
    }

    private fun live(c: Call): MockResponse {
        val heartbeat = c.q("heartbeat")?.toLongOrNull()?.takeIf { it > 0 }
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                sockets[webSocket] = heartbeat?.let {
                    val beat = beats.scheduleAtFixedRate({ webSocket.send(obj("type" to "heartbeat").toString()) }, it, it, TimeUnit.SECONDS)
                    ({ beat.cancel(false) })
                } ?: {}
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, null); drop(webSocket) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop(webSocket)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop(webSocket)
        })
    }

    private fun drop(webSocket: WebSocket) { sockets.remove(webSocket)?.invoke() }

    // ── helpers shared with the citizen side ──

    fun iso(ms: Long = now()): String = Instant.ofEpochMilli(ms).toString()

    fun token(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).toHex()

    fun digits(n: Int): String = (1..n).joinToString("") { random.nextInt(10).toString() }

    /** Metres from (lat, lon) to the nearest zone of [alert]; 0 inside one. */
    fun distance(alert: JsonObject, lat: Double, lon: Double): Double =
        (alert["zones"] as? JsonArray).orEmpty().minOfOrNull { zoneDistance(it.jsonObject, lat, lon) } ?: Double.MAX_VALUE

    private fun zoneDistance(zone: JsonObject, lat: Double, lon: Double): Double = runCatching {
        val root = Json.parseToJsonElement(zone.str("geojson")!!).jsonObject
        val geometry = root["geometry"]?.jsonObject ?: root
        val coords = geometry["coordinates"]!!.jsonArray
        fun ring(r: JsonElement): Double {
            val points = r.jsonArray.map { p -> p.jsonArray.let { it[1].jsonPrimitive.double to it[0].jsonPrimitive.double } }
            var inside = false
            var j = points.size - 1
            for (i in points.indices) {
                val (yi, xi) = points[i]
                val (yj, xj) = points[j]
                if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
                j = i
            }
            return if (inside) 0.0 else points.minOf { haversine(lat, lon, it.first, it.second) }
        }
        when (geometry.str("type")) {
            "Point" -> (haversine(lat, lon, coords[1].jsonPrimitive.double, coords[0].jsonPrimitive.double) -
                (zone["radius_meters"]?.jsonPrimitive?.intOrNull ?: 0)).coerceAtLeast(0.0)
            "Polygon" -> ring(coords[0])
            "MultiPolygon" -> coords.minOf { ring(it.jsonArray[0]) }
            else -> Double.MAX_VALUE
        }
    }.getOrDefault(Double.MAX_VALUE)

    class Region(val code: String, val fr: String, val ar: String, val en: String, val lat: Double, val lon: Double)

    companion object {
        val ACTIVE = setOf("issued", "updated")

        /** Morocco's twelve regions, with a rough centre for the automatic region of a position. */
        val REGIONS = listOf(
            Region("MA-01", "Tanger-Tétouan-Al Hoceïma", "طنجة تطوان الحسيمة", "Tangier-Tetouan-Al Hoceima", 35.3, -5.6),
            Region("MA-02", "L'Oriental", "الشرق", "Oriental", 33.8, -2.4),
            Region("MA-03", "Fès-Meknès", "فاس مكناس", "Fez-Meknes", 33.9, -4.8),
            Region("MA-04", "Rabat-Salé-Kénitra", "الرباط سلا القنيطرة", "Rabat-Sale-Kenitra", 34.1, -6.3),
            Region("MA-05", "Béni Mellal-Khénifra", "بني ملال خنيفرة", "Beni Mellal-Khenifra", 32.4, -6.3),
            Region("MA-06", "Casablanca-Settat", "الدار البيضاء سطات", "Casablanca-Settat", 33.0, -7.6),
            Region("MA-07", "Marrakech-Safi", "مراكش آسفي", "Marrakesh-Safi", 31.7, -8.6),
            Region("MA-08", "Drâa-Tafilalet", "درعة تافيلالت", "Draa-Tafilalet", 31.1, -5.2),
            Region("MA-09", "Souss-Massa", "سوس ماسة", "Souss-Massa", 30.1, -8.9),
            Region("MA-10", "Guelmim-Oued Noun", "كلميم واد نون", "Guelmim-Oued Noun", 28.6, -10.1),
            Region("MA-11", "Laâyoune-Sakia El Hamra", "العيون الساقية الحمراء", "Laayoune-Sakia El Hamra", 26.9, -12.5),
            Region("MA-12", "Dakhla-Oued Ed-Dahab", "الداخلة وادي الذهب", "Dakhla-Oued Ed-Dahab", 23.5, -15.2),
        )

        fun haversine(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val a = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
            return 6_371_000.0 * 2 * asin(sqrt(a))
        }

        fun hmac(algorithm: String, key: ByteArray, data: ByteArray): ByteArray =
            Mac.getInstance(algorithm).apply { init(SecretKeySpec(key, algorithm)) }.doFinal(data)
    }
}

/** An error answer: status, the machine code of auth/AuthError.kt, and extra error fields. */
class Refused(val status: Int, val code: String, message: String? = null, vararg val extra: Pair<String, Any?>) : Exception(message)

/** One request, read once. */
class Call(val req: RecordedRequest, private val service: AlertService) {
    val method: String = req.method.orEmpty()
    private val url = req.requestUrl!!
    val segments: List<String> = url.pathSegments.drop(2).filter { it.isNotEmpty() } // after api/v1
    val path: String get() = segments.joinToString("/")
    val body: ByteArray = req.body.readByteArray()
    val json: JsonObject by lazy {
        if (body.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(body.decodeToString()).jsonObject
    }
    var device: AlertService.Device? = null

    fun header(name: String): String? = req.getHeader(name)
    fun q(name: String): String? = url.queryParameter(name)
    fun str(key: String): String? = json.str(key)
    fun need(key: String): String = str(key)?.takeIf { it.isNotBlank() }
        ?: throw Refused(400, "VALIDATION_ERROR", "$key required", "field" to key)
    fun number(key: String): Double = json.num(key)
    fun list(key: String): JsonArray = json[key] as? JsonArray ?: throw Refused(400, "VALIDATION_ERROR", "$key required", "field" to key)

    /** The path segments at the `*` of [pattern] when this call is [m] on it, else null. */
    fun at(m: String, pattern: String): List<String>? {
        val parts = pattern.split("/")
        if (m != method || parts.size != segments.size) return null
        if (parts.indices.any { parts[it] != "*" && parts[it] != segments[it] }) return null
        return parts.indices.filter { parts[it] == "*" }.map { segments[it] }
    }

    fun ok(data: Any?, meta: Map<String, Any?> = emptyMap(), status: Int = 200): MockResponse =
        answer(status, obj("status" to "success", "data" to data, "meta" to meta + ("request_id" to service.token(8))))

    fun failure(r: Refused): MockResponse = answer(r.status, obj("status" to "error",
        "error" to mapOf("code" to r.code, "message" to r.message) + r.extra, "meta" to mapOf("request_id" to service.token(8))))

    /** One page of [items]: page (from 1) and per_page, with meta total/page/per_page. */
    fun <T> page(items: List<T>, perPageDefault: Int, toJson: (T) -> Any?): MockResponse {
        val page = q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val per = q("per_page")?.toIntOrNull()?.coerceIn(1, 200) ?: perPageDefault
        return ok(items.drop((page - 1) * per).take(per).map(toJson), mapOf("total" to items.size, "page" to page, "per_page" to per))
    }

    private fun answer(status: Int, body: JsonObject) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString())
}

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
fun JsonObject.num(key: String): Double = (this[key] as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull()
    ?: throw Refused(400, "VALIDATION_ERROR", "$key must be a number", "field" to key)
fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

/** JSON from plain values: strings, numbers, booleans, null, maps, lists and JSON itself. */
fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map(::js))
    else -> error("no JSON for ${v::class}")
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to js(it.second) })
