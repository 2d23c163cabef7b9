package ma.inar.app.service

import java.time.LocalTime

import ma.inar.app.domain.model.Alert

/**
 * How a live alert is announced: at which grade, whether it makes a sound,
 * whether it takes over the screen, and whether it is withheld.
 */
internal data class LiveAnnouncement(
    val grade: Int,
    /** No sound is played for it. */
    val silent: Boolean,
    val overlay: Boolean,
    /** The alert stays in the feed but is deliberately not announced. */
    val withheld: Boolean = false,
) {
    /**
     * Yields keys such as "grade_3", the form NotificationChannels.channelForSeverity matches on.
     */
    val severity: String get() = "grade_$grade"

    companion object {
        /** Grades at or above this interrupt the screen, not just the bar. */
        private const val OVERRIDING_GRADE = 3

        private val ACTIVE_STATUSES = setOf("issued", "updated")

        /**
         * Decides how [alert] is announced, or returns null when there is
         * nothing to announce.
         */
        fun of(
            alert: Alert,
            alreadyAnnouncedGrade: Int?,
            acknowledged: Boolean,
            preferences: AnnouncementPreferences,
            now: LocalTime,
        ): LiveAnnouncement? {
            // Any other status, including null, produces no announcement at all.
            if (alert.status !in ACTIVE_STATUSES) return null

            // Alerts from elsewhere are withheld unless the user asked for them.
            if (alert.isFromElsewhere && !preferences.notifyElsewhere) {
                // This returns before the grade check, so an alert from elsewhere stays silent and
                // without overlay even at grade 3 or above.
                return LiveAnnouncement(
                    grade = alert.severity,
                    silent = true,
                    overlay = false,
                    withheld = true,
                )
            }

            // Without a citizen grade, only alerts from elsewhere fall back to the raw severity.
            val severity = alert.citizenSeverity
                ?: if (alert.isFromElsewhere) alert.severity else return null

            // Already announced at this grade or higher: nothing new to say.
            if (alreadyAnnouncedGrade != null && alreadyAnnouncedGrade >= severity) return null

            // Below the overriding grade, the user's grade, category and quiet-hours
            // preferences decide whether the alert is announced.
            if (severity < OVERRIDING_GRADE) {
                // An empty category set lets every category through; only a non-empty set filters.
                val withheld = severity < preferences.minimumGrade ||
                    (preferences.categories.isNotEmpty() && alert.category !in preferences.categories) ||
                    (
                        preferences.quietHoursEnabled &&
                            isWithinQuietHours(now, preferences.quietHoursStart, preferences.quietHoursEnd)
                        )
                if (withheld) {
                    return LiveAnnouncement(
                        grade = severity,
                        silent = true,
                        overlay = false,
                        withheld = true,
                    )
                }
            }

            // An acknowledged alert is still announced but is silent and never takes over the
            // screen.
            return LiveAnnouncement(
                grade = severity,
                silent = acknowledged,
                overlay = !acknowledged && severity >= OVERRIDING_GRADE,
            )
        }

        /**
         * Is [now] inside the quiet-hours window from [start] to [end] ("HH:mm")?
         *
         * A window may wrap past midnight. Times that cannot be parsed as valid
         * hours and minutes never match.
         */
        internal fun isWithinQuietHours(now: LocalTime, start: String, end: String): Boolean {
            val from = minutesOf(start) ?: return false
            val to = minutesOf(end) ?: return false
            val at = now.hour * 60 + now.minute

            // A window with start equal to end is empty. Example: 22:00 to 06:00 gives from = 1320
            // and to = 360, so 23:30 (1410) matches and 07:00 (420) does not.
            return if (from <= to) at in from until to else at >= from || at < to
        }

        private fun minutesOf(time: String): Int? {
            val parts = time.split(":")
            // Accepts "HH:mm" and "HH:mm:ss"; seconds are neither checked nor counted.
            if (parts.size !in 2..3) return null
            val h = parts[0].toIntOrNull()?.takeIf { it in 0..23 } ?: return null
            val m = parts[1].toIntOrNull()?.takeIf { it in 0..59 } ?: return null
            return h * 60 + m
        }
    }
}
