package ma.inar.app.domain.model

/**
 * Alert statuses treated as in force; Set.contains matches case-sensitively, so other spellings
 * are excluded.
 */
internal val IN_FORCE = setOf("issued", "updated")
