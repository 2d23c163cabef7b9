package ma.inar.app.service

import ma.inar.app.data.local.AlertAcknowledgement

/**
 * What the device does with a refresh push, decided in one place: which alert it concerns, how
 * severe the server says it is, and how loudly the user must be told.
 *
 * The acknowledgement lookup is passed in, so the decision itself stays pure.
 */
data class PushDecision(
    val alertId: String,
    val severity: String,
    val silent: Boolean,
    val overlay: Boolean,
) {
    /**
     * "grade_3" gives 3, and a bare "3" also gives 3. A severity with no number after the prefix,
     * such as "grade_x", gives null.
     */
    val grade: Int? get() = severity.removePrefix("grade_").toIntOrNull()

    companion object {
        private const val DEFAULT_SEVERITY = "grade_1"
        private const val OVERLAY_FROM_GRADE = 3

        /**
         * Decides what a refresh push obliges the device to do, or null when it carries no
         * alert the citizen could be told about.
         *
         * `effective_severity` is preferred over `severity`; when neither is given the lowest
         * grade is assumed. A severity without a readable grade never brings up the overlay.
         */
        fun of(
            data: Map<String, String>,
            acknowledgementOf: (alertId: String) -> AlertAcknowledgement?,
        ): PushDecision? {
            // A missing or blank alert_id returns null from of(), so no decision is made.
            val alertId = data["alert_id"].orEmpty().ifBlank { return null }
            // Blank values fall through like missing ones, so an empty effective_severity uses
            // severity instead.
            val severity = data["effective_severity"]?.ifBlank { null }
                ?: data["severity"]?.ifBlank { null }
                ?: DEFAULT_SEVERITY
            // This parsing must match the grade property, so that the overlay and the exposed
            // grade agree.
            val grade = severity.removePrefix("grade_").toIntOrNull()
            // Only an acknowledgement of this alert that covers the grade quiets it.
            val silent = grade != null &&
                acknowledgementOf(alertId)?.coversCitizenGrade(grade) == true
            // Silence wins over the overlay. An unacknowledged grade_3 brings up the overlay, but
            // grade_2 does not.
            return PushDecision(
                alertId = alertId,
                // A bare "3" is passed on as "grade_3", the form the notification channels match on.
                severity = grade?.let { "grade_$it" } ?: severity,
                silent = silent,
                overlay = !silent && grade != null && grade >= OVERLAY_FROM_GRADE,
            )
        }
    }
}
