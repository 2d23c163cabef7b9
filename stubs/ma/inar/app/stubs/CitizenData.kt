// Stand-in for the alert service's per-citizen data (CitizenApi under users/me, Bearer) and the
// public reports of PublicApi: profile, emergency contacts, safe marks, reports with their photos
// (multipart, served back under media/), family links and invitations, received-alert history,
// bookmarks and followed regions. Accounts and tokens are in CitizenAuth.kt.
package ma.inar.app.stubs

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

/**
 * Answers the citizen data routes from in-memory state on Citizens. Each branch matches a method
 * and path with c.at, finds the caller with bearer where the route uses it, and returns JSON; a
 * request that no branch matches gives null. Reports keep their photo parts as raw bytes, and this
 * same route serves them back under media/reports/<report id>/<index>. Report lists come newest
 * first, in pages of 20. Accepting a family invitation also adds a link back to the inviter. A
 * member's safety status comes from their latest safe mark on an active alert, or else from any
 * device position at zero distance from one. Alert history keeps, for each alert, the earliest
 * time any of the user's devices received it.
 */
class Report(
    val id: String, val userId: String, val category: String, val description: String,
    val latitude: Double, val longitude: Double, val createdAt: String,
    /** (content type, bytes) of each photo part, in the order sent. */
    val photos: List<Pair<String, ByteArray>>,
) {
    var status = "received"
}

/** A family link from [ownerId] to [phone]; [memberId] is set once the invitation is accepted. */
class FamilyLink(val id: String, val ownerId: String, val phone: String, val name: String?, val token: String) {
    var memberId: String? = null
}

internal fun Citizens.dataRoute(c: Call): MockResponse? {
    c.at("GET", "users/me")?.let { return c.ok(profile(bearer(c).first)) }
    c.at("PUT", "users/me")?.let {
        val (u) = bearer(c)
        c.str("display_name")?.let { u.name = it }
        c.str("language")?.let { u.language = it }
        return c.ok(profile(u))
    }
    c.at("DELETE", "users/me")?.let {
        val (u) = bearer(c)
        users.remove(u.id)
        sessions.values.removeIf { it.userId == u.id }
        family.removeIf { it.ownerId == u.id || it.memberId == u.id }
        return c.ok(null)
    }
    c.at("GET", "users/me/emergency-contacts")?.let { return c.ok(obj("contacts" to bearer(c).first.contacts)) }
    c.at("PUT", "users/me/emergency-contacts")?.let {
        val (u) = bearer(c)
        u.contacts = c.list("contacts").map { it.jsonObject }.map { input ->
            val phone = phone(input.str("phone").orEmpty(), "contacts")
            val id = u.contacts.firstOrNull { it.str("phone") == phone }?.str("id") ?: s.token(4)
            obj("id" to id, "name" to input.str("name"), "phone" to phone)
        }
        return c.ok(obj("contacts" to u.contacts))
    }
    c.at("GET", "users/me/safe")?.let { return c.ok(bearer(c).first.safe.values.toList()) }
    c.at("POST", "users/me/safe")?.let {
        val (u) = bearer(c)
        val id = c.need("alert_id")
        if (id !in s.alerts) throw Refused(404, "ALERT_NOT_FOUND", "No alert $id")
        val mark = obj("alert_id" to id, "status" to "safe", "marked_at" to (u.safe[id]?.str("marked_at") ?: s.iso()), "updated_at" to s.iso())
        u.safe[id] = mark
        return c.ok(mark)
    }
    c.at("GET", "users/me/reports")?.let {
        val (u) = bearer(c)
        return c.page(reports.filter { it.userId == u.id }.reversed(), 20) { own(it) }
    }
    c.at("POST", "users/me/reports")?.let {
        val (u) = bearer(c)
        val parts = multipart(c)
        fun text(name: String) = parts.firstOrNull { it.name == name && it.filename == null }?.bytes?.decodeToString()
            ?.takeIf { it.isNotBlank() } ?: throw Refused(400, "VALIDATION_ERROR", "$name required", "field" to name)
        fun number(name: String) = text(name).toDoubleOrNull() ?: throw Refused(400, "VALIDATION_ERROR", "$name must be a number", "field" to name)
        val report = Report(s.token(6), u.id, text("category"), text("description"), number("latitude"), number("longitude"), s.iso(),
            parts.filter { it.filename != null }.map { (it.type ?: "application/octet-stream") to it.bytes })
        reports += report
        return c.ok(own(report), status = 201)
    }
    c.at("GET", "reports/nearby")?.let {
        val lat = c.q("lat")?.toDoubleOrNull() ?: throw Refused(400, "VALIDATION_ERROR", "lat required", "field" to "lat")
        val lon = c.q("lon")?.toDoubleOrNull() ?: throw Refused(400, "VALIDATION_ERROR", "lon required", "field" to "lon")
        val radius = (c.q("radius_km")?.toDoubleOrNull() ?: 10.0) * 1000
        return c.page(reports.filter { AlertService.haversine(lat, lon, it.latitude, it.longitude) <= radius }.reversed(), 20) { public(it) }
    }
    c.at("GET", "reports")?.let { return c.page(reports.reversed(), 20) { public(it) } }
    c.at("GET", "media/reports/*/*")?.let { (id, n) ->
        val photo = reports.firstOrNull { it.id == id }?.photos?.getOrNull(n.toIntOrNull() ?: -1) ?: throw Refused(404, "NOT_FOUND", "No photo")
        return MockResponse().setHeader("Content-Type", photo.first).setBody(Buffer().write(photo.second))
    }
    c.at("GET", "users/me/family")?.let {
        val (u) = bearer(c)
        val active = s.alerts.values.filter { it.str("status") in AlertService.ACTIVE }
        val members = family.filter { it.ownerId == u.id && it.memberId != null }.map { link ->
            val member = users[link.memberId]
            val mark = member?.safe?.values?.filter { it.str("alert_id") in active.map { a -> a.str("id") } }?.maxByOrNull { it.str("updated_at")!! }
            val exposed = member?.devices?.mapNotNull { s.devices[it]?.position }?.any { p ->
                active.any { s.distance(it, p.num("latitude"), p.num("longitude")) == 0.0 }
            } == true
            obj("id" to link.id, "invited_phone" to link.phone, "invited_name" to link.name, "display_name" to member?.name,
                "safety_status" to (mark?.str("status") ?: "in_affected_zone".takeIf { exposed }), "last_marked_at" to mark?.str("marked_at"))
        }
        return c.ok(obj("members" to members, "active_alerts" to active.size, "refresh_interval_seconds" to 30))
    }
    c.at("GET", "users/me/family/contacts")?.let {
        val (u) = bearer(c)
        return c.ok(family.filter { it.ownerId == u.id }.map { link(it) })
    }
    c.at("PUT", "users/me/family/contacts")?.let {
        val (u) = bearer(c)
        val phone = phone(c.need("phone"), "phone")
        when (c.need("action")) {
            "add" -> if (family.none { it.ownerId == u.id && it.phone == phone }) {
                val invitation = FamilyLink(s.token(6), u.id, phone, c.str("name"), s.token(16))
                family += invitation
                deliver(phone, "family_invite", invitation.token)
            }
            "remove" -> family.removeIf { it.ownerId == u.id && it.phone == phone }
            else -> throw Refused(400, "VALIDATION_ERROR", "action is add or remove", "field" to "action")
        }
        return c.ok(family.filter { it.ownerId == u.id }.map { link(it) })
    }
    c.at("POST", "users/me/family/accept")?.let {
        val (u) = bearer(c)
        val token = c.need("token")
        val invitation = family.firstOrNull { it.token == token && it.memberId == null && it.ownerId != u.id }
            ?: throw Refused(404, "INVITATION_NOT_FOUND", "No open invitation")
        invitation.memberId = u.id
        // Accepting links both ways, so each sees the other's safety.
        val owner = users[invitation.ownerId]
        val ownerPhone = owner?.phone ?: owner?.email
        if (owner != null && ownerPhone != null && family.none { it.ownerId == u.id && it.memberId == owner.id }) {
            family += FamilyLink(s.token(6), u.id, ownerPhone, owner.name, "").apply { memberId = owner.id }
        }
        return c.ok(link(invitation))
    }
    c.at("GET", "users/me/history")?.let {
        val (u) = bearer(c)
        val received = u.devices.mapNotNull { s.devices[it] }.flatMap { it.received.entries }
            .groupBy({ it.key }, { it.value }).mapValues { it.value.min() }
        val rows = received.mapNotNull { (id, at) -> s.alerts[id]?.let { at to it } }.sortedByDescending { it.first }.map { (at, a) ->
            val title = a["title"] as? JsonObject
            obj("alert_id" to a.str("id"), "severity" to "grade_${a["severity"]}", "category" to a.str("category"), "status" to a.str("status"),
                "title" to listOf(if (u.language == "amz") "zgh" else u.language, "fr", "ar", "en")
                    .firstNotNullOfOrNull { l -> l?.let { title?.str(it) } }.orEmpty(),
                "issued_at" to a.str("issued_at"), "received_at" to at)
        }
        return c.page(rows, 20) { it }
    }
    c.at("GET", "users/me/bookmarks")?.let { return c.ok(bearer(c).first.bookmarks.values.toList()) }
    c.at("POST", "users/me/bookmarks")?.let {
        val (u) = bearer(c)
        val id = s.token(6)
        val at = s.iso()
        u.bookmarks[id] = obj("id" to id, "name" to c.need("name"), "note" to c.str("note"), "latitude" to c.number("latitude"),
            "longitude" to c.number("longitude"), "created_at" to at, "updated_at" to at)
        return c.ok(u.bookmarks[id], status = 201)
    }
    c.at("PUT", "users/me/bookmarks/*")?.let { (id) ->
        val (u) = bearer(c)
        val bookmark = u.bookmarks[id] ?: throw Refused(404, "BOOKMARK_NOT_FOUND", "No bookmark $id")
        val changes = c.json.filter { (k, v) -> v != JsonNull && k in setOf("name", "note", "latitude", "longitude") }
        u.bookmarks[id] = JsonObject(bookmark + changes + obj("updated_at" to s.iso()))
        return c.ok(u.bookmarks[id])
    }
    c.at("DELETE", "users/me/bookmarks/*")?.let { (id) ->
        bearer(c).first.bookmarks.remove(id) ?: throw Refused(404, "BOOKMARK_NOT_FOUND", "No bookmark $id")
        return c.ok(null)
    }
    c.at("GET", "users/me/regions")?.let { return c.ok(regions(bearer(c).first)) }
    c.at("PUT", "users/me/regions")?.let {
        val (u) = bearer(c)
        val codes = c.list("regions").map { it.jsonPrimitive.content }
        if (codes.any { code -> AlertService.REGIONS.none { it.code == code } }) throw Refused(400, "VALIDATION_ERROR", "Unknown region", "field" to "regions")
        u.regions = codes.distinct()
        return c.ok(regions(u))
    }
    return null
}

private fun profile(u: Citizens.User) = obj("user_id" to u.id, "phone" to u.phone, "has_phone" to (u.phone != null), "email" to u.email,
    "email_verified" to u.emailVerified, "display_name" to u.name, "language" to u.language, "created_at" to u.createdAt)

private fun regions(u: Citizens.User) = u.regions.map { obj("region_code" to it, "source" to "manual") }

private fun Citizens.link(l: FamilyLink) = obj("id" to l.id, "invited_phone" to l.phone, "invited_name" to l.name,
    "display_name" to l.memberId?.let { users[it]?.name }, "is_pending" to (l.memberId == null))

private fun Citizens.photoUrls(r: Report) = r.photos.indices.map { "${s.baseUrl}media/reports/${r.id}/$it" }

private fun Citizens.own(r: Report) = obj("id" to r.id, "category" to r.category, "description" to r.description, "latitude" to r.latitude,
    "longitude" to r.longitude, "status" to r.status, "photo_urls" to photoUrls(r), "created_at" to r.createdAt)

private fun Citizens.public(r: Report) = obj("id" to r.id, "category" to r.category, "description" to r.description, "latitude" to r.latitude,
    "longitude" to r.longitude, "status" to r.status, "created_at" to r.createdAt,
    "photos" to photoUrls(r).mapIndexed { i, url -> obj("photo_url" to url, "position" to i) })

private class Part(val name: String, val filename: String?, val type: String?, val bytes: ByteArray)

private fun multipart(c: Call): List<Part> {
    val boundary = c.header("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
        ?: throw Refused(400, "VALIDATION_ERROR", "multipart/form-data expected")
    val reader = MultipartReader(Buffer().write(c.body), boundary)
    return generateSequence { reader.nextPart() }.map { part ->
        val disposition = part.headers["Content-Disposition"].orEmpty()
        fun param(key: String) = Regex("""(?:^|;)\s*$key="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        Part(param("name").orEmpty(), param("filename"), part.headers["Content-Type"], part.body.readByteArray())
    }.toList()
}
