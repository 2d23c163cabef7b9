package ma.inar.app.domain.model

import java.time.Instant

/**
 * An official emergency alert with its localized texts, affected zones, optional
 * per-grade content, issuing agency names and publisher-supplied images.
 */
data class Alert(
    val id: String,
    val severity: Int,
    val category: String,
    val status: String,
    val titleAr: String?,
    val titleFr: String?,
    val titleAmz: String?,
    val titleEn: String?,
    val descriptionAr: String?,
    val descriptionFr: String?,
    val descriptionAmz: String?,
    val descriptionEn: String?,
    val instructionsAr: String?,
    val instructionsFr: String?,
    val instructionsAmz: String?,
    val instructionsEn: String?,
    val issuedAt: String?,
    val updatedAt: String?,
    val expiresAt: String?,
    val agencyName: String,
    val durationType: String?,
    val citizenSeverity: Int?,
    val zones: List<AlertZone>,
    // CAP `<info>` blocks keyed by the grades found in [zones]; empty when none were supplied.
    val gradeContent: Map<Int, AlertGradeContent> = emptyMap(),
    // Agency names in every authored language. UI reads issuer(), which falls back to
    // agencyName when no localized name is present.
    val agencyNames: AlertText = AlertText(),
    // Publisher-supplied visuals. UI reads shownImages(), which gates them to current
    // in-force alerts.
    val images: List<AlertImage> = emptyList(),
    // Personalization tag: "followed_region", "elsewhere", or null for plain feeds.
    val relevance: String? = null,
) {
    /** Fetched for a followed region but its own geometry misses every followed filter. */
    val isFromElsewhere: Boolean get() = relevance == AlertRelevance.ELSEWHERE

    /** Matched a followed region; the tag is informational only. */
    val isFromFollowedRegion: Boolean get() = relevance == AlertRelevance.FOLLOWED

    /**
     * Images to present right now: only from records whose status is in force. A past
     * expires_at hides them as well, independently of the status.
     */
    fun shownImages(now: Instant = Instant.now()): List<AlertImage> {
        // The status is lowercased first, so the in-force check ignores the feed's casing.
        if (images.isEmpty() || status.lowercase() !in IN_FORCE) return emptyList()
        // An unparseable expires_at is treated like a missing one and does not hide the images.
        val until = expiresAt?.let { runCatching { Instant.parse(it) }.getOrNull() }
        // An expiry equal to now already counts as expired.
        if (until != null && !until.isAfter(now)) return emptyList()
        return images
    }

    /** The issuing body in the reader's language: the localized name when present,
     * otherwise the plain agency name; null when both are blank. */
    fun issuer(language: String): String? =
        agencyNames.resolve(language)?.takeIf { it.isNotBlank() } ?: agencyName.takeIf { it.isNotBlank() }

    /** The severity to present: the citizen-facing figure when the feed published one, else the raw severity. */
    val effectiveSeverity: Int get() = citizenSeverity ?: severity

    /**
     * Any unrecognized language code takes the French-first chain. Otherwise the requested
     * language comes first, then French, and a null result means no title exists in any language.
     */
    fun localizedTitle(language: String): String? =
        when (language) {
            "ar" -> titleAr ?: titleFr ?: titleEn ?: titleAmz
            "en" -> titleEn ?: titleFr ?: titleAr ?: titleAmz
            "amz" -> titleAmz ?: titleFr ?: titleAr ?: titleEn
            else -> titleFr ?: titleAr ?: titleEn ?: titleAmz
        }

    /**
     * The fallback order is the same as for titles.
     */
    fun localizedDescription(language: String): String? =
        when (language) {
            "ar" -> descriptionAr ?: descriptionFr ?: descriptionEn ?: descriptionAmz
            "en" -> descriptionEn ?: descriptionFr ?: descriptionAr ?: descriptionAmz
            "amz" -> descriptionAmz ?: descriptionFr ?: descriptionAr ?: descriptionEn
            else -> descriptionFr ?: descriptionAr ?: descriptionEn ?: descriptionAmz
        }

    /** Civic guidance in the reader's language, falling back like title/description. */
    fun localizedInstructions(language: String): String? =
        when (language) {
            "ar" -> instructionsAr ?: instructionsFr ?: instructionsEn ?: instructionsAmz
            "en" -> instructionsEn ?: instructionsFr ?: instructionsAr ?: instructionsAmz
            "amz" -> instructionsAmz ?: instructionsFr ?: instructionsAr ?: instructionsEn
            else -> instructionsFr ?: instructionsAr ?: instructionsEn ?: instructionsAmz
        }

    /**
     * Instructions for the resident's own grade when a matching block exists in the
     * requested language; otherwise the envelope-level text.
     */
    fun displayedInstructions(language: String): String? =
        contentOfCitizenGrade(language)?.instructions?.resolve(language)
            ?: localizedInstructions(language)

    /** Description for the resident's own grade, with the same fallback rules. */
    fun displayedDescription(language: String): String? =
        contentOfCitizenGrade(language)?.description?.resolve(language)
            ?: localizedDescription(language)

    /** The CAP `<info>` block matching the resident's own grade, only when the zones carry
     * at least two distinct grades, one of them is that grade, and the block has text in
     * the requested language. */
    private fun contentOfCitizenGrade(language: String): AlertGradeContent? {
        if (gradeContent.isEmpty()) return null
        // Zones without their own impact count as the alert's raw severity, so a mix of graded and
        // ungraded zones can still make two distinct grades.
        val grades = zones.map { it.impact ?: severity }.toSet()
        // With a single grade every zone shares the same text, so the envelope text is enough. The
        // match uses effectiveSeverity, so a published citizen figure wins over the raw severity.
        if (grades.size < 2 || effectiveSeverity !in grades) return null
        return gradeContent[effectiveSeverity]?.takeIf {
            // This checks exact() rather than resolve(), so a block written only in another
            // language never replaces envelope text that the reader could get in their own
            // language.
            it.instructions.exact(language) != null || it.description.exact(language) != null
        }
    }
}

/**
 * Alert statuses treated as in force; Set.contains matches case-sensitively, so other spellings
 * are excluded.
 */
internal val IN_FORCE = setOf("issued", "updated")
