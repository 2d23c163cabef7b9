package ma.inar.app.service

import ma.inar.app.data.local.DevicePreferences

/**
 * The citizen's choices that decide whether a live alert below the overriding grade is announced,
 * read once from [DevicePreferences].
 */
internal data class AnnouncementPreferences(
    /** Alerts from outside the citizen's regions are announced too. */
    val notifyElsewhere: Boolean,
    val minimumGrade: Int,
    /** Announced categories; an empty set announces every category. */
    val categories: Set<String>,
    val quietHoursEnabled: Boolean,
    /** "HH:mm". */
    val quietHoursStart: String,
    val quietHoursEnd: String,
) {
    companion object {
        fun from(prefs: DevicePreferences) = AnnouncementPreferences(
            notifyElsewhere = prefs.elsewhereWarnings == DevicePreferences.ELSEWHERE_NOTIFY,
            minimumGrade = prefs.severityFilter,
            categories = prefs.categories,
            quietHoursEnabled = prefs.quietHoursEnabled,
            quietHoursStart = prefs.quietHoursStart,
            quietHoursEnd = prefs.quietHoursEnd,
        )
    }
}
