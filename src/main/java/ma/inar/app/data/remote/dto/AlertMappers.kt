package ma.inar.app.data.remote.dto

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ma.inar.app.data.local.entity.AlertEntity
import ma.inar.app.data.local.entity.AlertGradeContentEntity
import ma.inar.app.data.local.entity.AlertWithZones
import ma.inar.app.data.local.entity.AlertZoneEntity
import ma.inar.app.domain.model.Alert
import ma.inar.app.domain.model.AlertBand
import ma.inar.app.domain.model.AlertGradeContent
import ma.inar.app.domain.model.AlertImage
import ma.inar.app.domain.model.AlertText
import ma.inar.app.domain.model.AlertZone

// --- JSON helpers for composite types ---

private val json = Json { ignoreUnknownKeys = true }

// --- DTO → Entity ---

fun AlertDto.toEntity(): AlertEntity = AlertEntity(
    id = id,
    severity = severity,
    category = category,
    status = status.lowercase(),
    titleAr = title.ar,
    titleFr = title.fr,
    titleAmz = title.zgh,
    titleEn = title.en,
    descriptionAr = description.ar,
    descriptionFr = description.fr,
    descriptionAmz = description.zgh,
    descriptionEn = description.en,
    instructionsAr = instructions.ar,
    instructionsFr = instructions.fr,
    instructionsAmz = instructions.zgh,
    instructionsEn = instructions.en,
    issuedAt = issuedAt,
    expiresAt = expiresAt?.let {
        // The expiry is stored as epoch milliseconds; a string that is not an ISO offset date-time
        // becomes null rather than failing the whole mapping, so such an alert is saved with no
        // expiry.
        try { java.time.OffsetDateTime.parse(it).toInstant().toEpochMilli() }
        catch (e: Exception) { null }
    },
    updatedAt = updatedAt,
    agencyName = agencyName,
    durationType = durationType,
    citizenSeverity = citizenSeverity,
    agencyNamesJson = json.encodeToString(agencyNames ?: LocalizedText()),
    imagesJson = json.encodeToString(images),
    relevance = relevance,
)

/**
 * The zone DTO carries no parent link here, so the caller must pass the owning alert's id for the
 * foreign key.
 */
fun AlertZoneDto.toEntity(alertId: String): AlertZoneEntity = AlertZoneEntity(
    id = id,
    alertId = alertId,
    zoneType = zoneType,
    geojson = geojson,
    regionCode = regionCode,
    radiusMeters = radiusMeters,
    label = label,
    impact = impact,
    bandsJson = json.encodeToString(bands),
)

// --- Entity → Domain ---

fun AlertWithZones.toDomain(): Alert {
    // Build zones from the top-level `zones` list; they may have empty bands when the
    // BE delivered bands grouped under `gradeContent`. In that case we fetch them from
    // gradeContent by zone id below.
    val rawZones = zones.map { z -> z.toDomain() }
    // Copied into a local val so the null check below can smart-cast it.
    val grade = gradeContent
    // Zone id to bands, decoded from the grade-content row; an empty map when there is no such
    // row.
    val zoneBands: Map<String, List<AlertBand>> =
        if (grade != null) grade.bandsByZone() else emptyMap()

    // Prefer bands carried on each zone (when BE included them); otherwise fill
    // from gradeContent keyed by zone id. Falls back to empty.
    val zonesResolved = rawZones.map { z ->
        if (z.bands.isNotEmpty()) z else z.copy(bands = zoneBands[z.id] ?: emptyList())
    }

    // Bands attached to a zone win; only zones with none take bands from zoneBands, and a zone
    // absent there too ends with an empty list.
    return Alert(
        id = alert.id,
        severity = alert.severity,
        category = alert.category,
        status = alert.status,
        titleAr = alert.titleAr,
        titleFr = alert.titleFr,
        titleAmz = alert.titleAmz,
        titleEn = alert.titleEn,
        descriptionAr = alert.descriptionAr,
        descriptionFr = alert.descriptionFr,
        descriptionAmz = alert.descriptionAmz,
        descriptionEn = alert.descriptionEn,
        instructionsAr = alert.instructionsAr,
        instructionsFr = alert.instructionsFr,
        instructionsAmz = alert.instructionsAmz,
        instructionsEn = alert.instructionsEn,
        issuedAt = alert.issuedAt,
        updatedAt = alert.updatedAt,
        expiresAt = alert.expiresAt?.let {
            // Instant.toString always renders UTC with a trailing Z, so an expiry received as
            // 10:00+01:00 reads back as 09:00Z, the same instant but not the original text.
            java.time.Instant.ofEpochMilli(it).toString()
        },
        agencyName = alert.agencyName,
        durationType = alert.durationType,
        citizenSeverity = alert.citizenSeverity,
        zones = zonesResolved,
        gradeContent = grade?.toDomain() ?: emptyMap(),
        agencyNames = try {
            // agencyNamesJson was written from LocalizedText, falling back to an empty one when
            // the DTO had none.
            json.decodeFromString<LocalizedText>(alert.agencyNamesJson).toAlertText()
        } catch (e: Throwable) {
            // Any decode failure leaves the alert with empty agency names instead of aborting the
            // read.
            ma.inar.app.domain.model.AlertText()
        },
        images = alert.imagesJson.toAlertImages(),
        relevance = alert.relevance,
    )
}

// --- Grade content helpers ---

fun AlertDto.toGradeContentEntity(): AlertGradeContentEntity =
    AlertGradeContentEntity(
        alertId = id,
        alertUpdatedAt = updatedAt ?: "",
        contentJson = json.encodeToString(contentBySeverity ?: emptyMap<String, LocalizedContentDto>()),
        bandsJson = json.encodeToString(
            zones.filter { it.bands.isNotEmpty() }.associate { it.id to it.bands }
        ),
    )

/**
 * Keys are zone ids; toGradeContentEntity writes only zones whose bands list is non-empty, so
 * zones missing from the map had none.
 */
fun AlertGradeContentEntity.bandsByZone(): Map<String, List<AlertBand>> = try {
    json.decodeFromString<Map<String, List<AlertBandDto>>>(bandsJson)
        .mapValues { (_, list) -> list.map { it.toDomain() } }
} catch (e: Throwable) { emptyMap() }

/**
 * Produces severity grade to localized content; a parse failure returns an empty map.
 */
fun AlertGradeContentEntity.toDomain(): Map<Int, AlertGradeContent> =
    try {
        // JSON object keys are strings, so each grade key is parsed back to Int; a key like "3"
        // becomes 3 and a non-numeric key is silently dropped.
        json.decodeFromString<Map<String, LocalizedContentDto>>(contentJson)
            .mapNotNull { (gradeStr, content) ->
                gradeStr.toIntOrNull()?.let { grade ->
                    grade to content.toDomain()
                }
            }.toMap()
    } catch (e: Throwable) { emptyMap() }

fun LocalizedContentDto.toDomain(): AlertGradeContent = AlertGradeContent(
    instructions = instructions.toAlertText(),
    description = description.toAlertText(),
)

/**
 * The DTO's zgh field is the value the domain model calls amz, matching the Amz entity columns.
 */
private fun LocalizedText.toAlertText(): AlertText =
    AlertText(ar = ar, fr = fr, amz = zgh, en = en)

fun AlertZoneEntity.toDomain(): AlertZone = AlertZone(
    id = id,
    alertId = alertId,
    zoneType = zoneType,
    geojson = geojson,
    regionCode = regionCode,
    radiusMeters = radiusMeters,
    label = label,
    impact = impact,
    bands = try {
        json.decodeFromString<List<AlertBandDto>>(bandsJson).map { it.toDomain() }
    } catch (e: Throwable) { emptyList() },
)

fun AlertBandDto.toDomain(): ma.inar.app.domain.model.AlertBand =
    ma.inar.app.domain.model.AlertBand(
        id = id,
        featureZoneId = featureZoneId,
        inlandKm = inlandKm,
        seawardKm = seawardKm,
        bufferKm = bufferKm,
        impact = impact,
        computedGeometry = computedGeometry,
        bandStatus = bandStatus,
    )

fun String.toAlertImages(): List<AlertImage> = try {
    // One malformed element fails the whole decode, so the result is then an empty list, not a
    // partial one.
    json.decodeFromString<List<AlertImageDto>>(this).map { img ->
        AlertImage(
            id = img.id,
            url = img.url,
            thumbnailUrl = img.thumbnailUrl,
            width = img.width,
            height = img.height,
        )
    }
} catch (e: Throwable) { emptyList() }
