package ma.inar.app.ui.components

/**
 * Alert kind derived from a backend `grade`: 3 and above is [ALERT],
 * 2 is [ADVISORY], anything else is [INFO].
 */
enum class AlertKind { ALERT, ADVISORY, INFO;
    companion object {
        /**
         * Any grade above 3 stays ALERT; 1, 0 and negative grades fall to INFO.
         */
        fun of(grade: Int): AlertKind = when {
            grade >= 3 -> ALERT
            grade == 2 -> ADVISORY
            else -> INFO
        }
    }
}
