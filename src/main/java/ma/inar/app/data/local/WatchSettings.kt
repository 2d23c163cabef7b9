package ma.inar.app.data.local

data class WatchSettings(
    val enabled: Boolean = true,
    /** Foreground interval (seconds). */
    val foregroundSeconds: Int = DEFAULT_FOREGROUND_SECONDS,
    /** Background interval (minutes). */
    val backgroundMinutes: Int = DEFAULT_BACKGROUND_MINUTES,
    val everywhere: Boolean = false,
) {
    companion object {
        const val DEFAULT_FOREGROUND_SECONDS = 30
        const val DEFAULT_BACKGROUND_MINUTES = 1

        /** Allowed ranges for the intervals. */
        val FOREGROUND_SECONDS = 10..60
        /**
         * The defaults of 30 seconds and 1 minute lie inside these ranges. The constructor itself
         * does not enforce them.
         */
        val BACKGROUND_MINUTES = 1..10
    }
}
