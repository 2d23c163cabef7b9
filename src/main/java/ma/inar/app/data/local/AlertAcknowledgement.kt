package ma.inar.app.data.local

/**
 * The user's acknowledgement of an alert: the grade the citizen saw ([citizenGrade]) and the
 * alert's own grade ([alertGrade]) at that moment. Stored in a string set as
 * "alertId|citizenGrade|alertGrade".
 */
data class AlertAcknowledgement(val citizenGrade: Int, val alertGrade: Int) {

    fun toEntry(alertId: String): String = "$alertId|$citizenGrade|$alertGrade"

    /**
     * The acknowledgement quiets the alert only up to the grade the citizen saw; a higher grade
     * must be told again.
     */
    fun coversCitizenGrade(grade: Int): Boolean = grade <= citizenGrade

    companion object {
        /** The alert id an entry belongs to, or null for a blank entry. */
        fun alertIdOf(entry: String): String? = entry.substringBefore('|').ifBlank { null }

        /** Null when the entry holds no readable grades (e.g. a bare alert id). */
        fun fromEntry(entry: String): AlertAcknowledgement? {
            val parts = entry.split('|')
            if (parts.size != 3) return null
            val citizenGrade = parts[1].toIntOrNull() ?: return null
            val alertGrade = parts[2].toIntOrNull() ?: return null
            return AlertAcknowledgement(citizenGrade, alertGrade)
        }
    }
}
