package ma.inar.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import ma.inar.app.R

/**
 * Notification channels for the INAR alert system.
 * Grades 1–2 show a banner with short beeps (1 beep, 2 long beeps).
 * Grades 3–4 are alerts with an alarm tone + vibration.
 */
object NotificationChannels {
    // Grade 1: Informational — banner + 1 beep.
    const val GRADE_1 = "inar_grade_1_banner"

    // Grade 2: Advisory — banner + 2 long beeps.
    const val GRADE_2 = "inar_grade_2_banner"

    // Grade 3: Warning (high importance, alarm tone + vibration)
    const val GRADE_3 = "inar_grade_3"

    // Grade 4 & 5: Critical (life-threatening emergencies, alarm tone + vibration, DND bypass)
    const val GRADE_4 = "inar_grade_4"

    // Background service channel (low importance, no sound)
    const val SERVICE = "inar_service"

    /** The paired watch's mirror — no sound of its own. */
    const val WATCH = "inar_watch"

    /**
     * Retired channel ids, deleted before the current channels are created.
     */
    private val REPLACED = listOf("inar_grade_1", "inar_grade_2")

    /**
     * Safe to call on every start; recreating a channel with an existing id does not reset it.
     */
    fun create(context: Context) {
        // Without a notification manager, no channels are created.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return

        val alarmSoundUri = soundUri(context, R.raw.alarm)
        val audioAttrs =
            AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        val infoSoundUri = soundUri(context, R.raw.beep_info)
        val advisorySoundUri = soundUri(context, R.raw.beep_advisory)
        // Grades 1–2: played on the notification stream rather than the alarm stream.
        val noticeAttrs =
            AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

        // Delete retired channels before creating the ones that supersede them.
        REPLACED.forEach { manager.deleteNotificationChannel(it) }

        // Once a channel exists, the system keeps its sound, vibration and importance and updates
        // only its name and description. Changing those settings needs a new id, with the old id
        // added to REPLACED.
        val channels = listOf(
            // Grade 1: Informational — info beep, no vibration.
            NotificationChannel(GRADE_1, "Info Alerts", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Grade 1 informational alerts — a banner and one beep"
                setSound(infoSoundUri, noticeAttrs)
                enableVibration(false)
            },
            // Grade 2: Advisory — two long beeps.
            NotificationChannel(GRADE_2, "Advisory Alerts", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Grade 2 advisory alerts — a banner and two long beeps"
                setSound(advisorySoundUri, noticeAttrs)
                // The pattern is delay, then on and off in milliseconds: no delay, a 250 ms buzz,
                // a 250 ms pause and another 250 ms buzz.
                vibrationPattern = longArrayOf(0, 250, 250, 250)
                enableVibration(true)
            },
            // Grade 3: Warning — alarm tone + vibration
            NotificationChannel(GRADE_3, "Warning Alerts", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Grade 3 warning alerts — elevated danger"
                setSound(soundUri(context, R.raw.warning_tone), audioAttrs)
                // Two 300 ms buzzes, each followed by a 500 ms pause.
                vibrationPattern = longArrayOf(0, 300, 500, 300, 500)
                enableVibration(true)
            },
            // Grade 4: Critical — alarm tone + vibration + DND bypass
            NotificationChannel(GRADE_4, "Critical Alerts", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Grade 4 critical alerts — life-threatening emergencies"
                setSound(alarmSoundUri, audioAttrs)
                // Two 500 ms buzzes, each followed by a 200 ms pause.
                vibrationPattern = longArrayOf(0, 500, 200, 500, 200)
                enableVibration(true)
                setBypassDnd(true)
            },
            // Silent service channel
            NotificationChannel(SERVICE, "Service", NotificationManager.IMPORTANCE_LOW).apply {
                description = "Background service notifications"
                // Passing null for both sound and attributes makes the channel silent.
                setSound(null, null)
                enableVibration(false)
            },
            // The paired watch's mirror: silent, no vibration, no badge.
            NotificationChannel(
                WATCH,
                context.getString(R.string.watch_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = context.getString(R.string.watch_channel_description)
                setSound(null, null)
                enableVibration(false)
                setShowBadge(false)
            },
        )

        manager.createNotificationChannels(channels)
    }

    /**
     * Takes the "grade_N" strings from LiveAnnouncement.severity; grade 5 shares the critical
     * channel, and any unmatched string falls back to the grade 1 channel.
     */
    fun channelForSeverity(severity: String): String {
        return when (severity) {
            "grade_2" -> GRADE_2
            "grade_3" -> GRADE_3
            "grade_4", "grade_5" -> GRADE_4
            else -> GRADE_1 // grade_1 or anything unknown
        }
    }

    private fun soundUri(context: Context, rawResId: Int): Uri {
        // Points at the raw resource by numeric id inside this app's package.
        return Uri.parse("android.resource://${context.packageName}/$rawResId")
    }
}
