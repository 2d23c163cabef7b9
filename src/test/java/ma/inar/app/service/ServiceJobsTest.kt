/*
 * Drives the application's background jobs end to end under Robolectric: the live alert feed, push
 * messages, notification actions, the watch service with its watchdog alarm, the boot broadcast
 * and the two WorkManager workers. The companion starts AppUnderTest's service once for the class,
 * before any application is built, because the application's component reads the base URL from a
 * system property. Each test grants notification permission and puts the process in the background
 * first; afterwards finish stops the feed and forgets WorkManager so that the next test's
 * application starts clean. Most checks poll through await, because the service answers on its own
 * thread while notifications post on the main looper.
 */
package ma.inar.app.service

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ma.inar.app.INARApplication
import ma.inar.app.service.sync.AlertRefreshWorker
import ma.inar.app.service.sync.PositionUpdateWorker
import ma.inar.app.service.watch.AlertWatchService
import ma.inar.app.service.watch.WatchdogReceiver
import ma.inar.app.ui.AppUnderTest
import ma.inar.app.stubs.ShadowLocationServices
import ma.inar.app.stubs.obj
import ma.inar.app.ui.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemClock

/**
 * The service jobs (live feed, push, notification actions, background watch) of the real
 * INARApplication and its Dagger component, against the stand-in alert service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
class ServiceJobsTest {

    companion object {
        /** Before the application starts: its component reads the base URL once. */
        @BeforeClass
        @JvmStatic
        fun startService() = AppUnderTest.start()

        /**
         * Closing the service and clearing the property leaves no base URL behind for a later test
         * class that starts its own.
         */
        @AfterClass
        @JvmStatic
        fun stopService() = AppUnderTest.stop()
    }

    /**
     * These are getters, not stored values, because Robolectric builds a new application for each
     * test and a cached one would be stale.
     */
    private val service get() = AppUnderTest.service
    private val app get() = RuntimeEnvironment.getApplication() as INARApplication
    /**
     * getSystemService is declared nullable, so the result is forced to non-null here; every
     * notification assertion goes through this manager.
     */
    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!

    @Before
    fun setUp() {
        // Permissions reset with each new application, so the grant is repeated before every test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // No screen is shown here.
        AppUnderTest.toBackground()
    }

    /**
     * finish stops watching and foreground mode, moves the process to the background, waits for
     * the feed's coroutines and forgets WorkManager, in that order.
     */
    @After
    fun tearDown() = AppUnderTest.finish(app)

    /** Lets the main thread run until [done] holds, for up to 20 s. */
    private fun await(what: String, done: () -> Boolean) {
        // The deadline is in real time, since the service's thread does not follow Robolectric's
        // clock.
        val until = System.currentTimeMillis() + 20_000
        // The condition is checked before any waiting, so an already true condition returns at
        // once.
        while (!done()) {
            // check throws an IllegalStateException naming the wait, which fails the test.
            check(System.currentTimeMillis() < until) { "timed out: $what" }
            // Runs every task queued on the paused main looper, where posted callbacks and
            // broadcasts land.
            shadowOf(Looper.getMainLooper()).idle()
            // Gives the service's and the coroutines' threads time to make progress between polls.
            Thread.sleep(50)
        }
    }

    /**
     * Notifications are looked up by the hash of the alert id as their id; null when none is
     * active.
     */
    private fun notificationOf(alertId: String): StatusBarNotification? =
        notifications.activeNotifications.firstOrNull { it.id == alertId.hashCode() }

    /**
     * The JSON alert sets both the issued and the citizen severity to the same grade, with texts
     * only under "fr".
     */
    private fun alert(title: String, grade: Int) = obj(
        "severity" to grade, "citizen_severity" to grade, "category" to "fire", "agency_name" to "DGPC",
        "title" to obj("fr" to title), "instructions" to obj("fr" to "Éloignez-vous"), "description" to obj("fr" to "Feu de forêt"),
    )

    /** Runs the watch service that onCreate started, as the system would, until the live link is open. */
    private fun runWatchService(): AlertWatchService {
        // nextStartedService takes the recorded start intent off the queue, so a later call
        // returns the next one or null.
        val started = shadowOf(app).nextStartedService
        assertEquals(AlertWatchService::class.java.name, started.component?.className)
        // Creates the service with the intent that onCreate sent, then delivers onStartCommand
        // with flags 0 and start id 1, as the system would.
        val watch = Robolectric.buildService(AlertWatchService::class.java, started).create().startCommand(0, 1).get()
        // The link must be open before any test publishes, or an alert could be sent before anyone
        // listens.
        await("live link open") { app.liveAlertFeed.isConnected.value }
        // The opening's fetch is over once a sync time is stored.
        await("first fetch") { app.devicePrefs.lastSyncTimestamp != 0L }
        // By now both the link and the first sync have completed, so tests start from a settled
        // feed.
        return watch
    }

    @Test
    fun coldStartRunsOnCreateWhole() {
        // The set comparison ignores order, but a missing or extra channel fails.
        assertEquals(
            setOf("inar_grade_1_banner", "inar_grade_2_banner", "inar_grade_3", "inar_grade_4", "inar_service", "inar_watch"),
            notifications.notificationChannels.map { it.id }.toSet(),
        )
        // WorkManager is backed by this test's application, because the companion forgot the
        // previous instance.
        val work = WorkManager.getInstance(app)
        // single() fails when a unique name has no work or more than one entry.
        for (name in listOf("inar_alert_refresh", "inar_position_update")) {
            // ENQUEUED shows that each periodic job is scheduled but has not yet run.
            assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork(name).get().single().state)
        }
        // The application's onCreate also asked for the watch service to start.
        assertEquals(AlertWatchService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Config, then regions, come from the stand-in.
        await("regions fetched") { runBlocking { app.regionRepository.getRegions().first().size == 12 } }

        // The process comes to the foreground (Robolectric runs no androidx.startup provider, so
        // the test moves ProcessLifecycleOwner itself): the live feed opens its link.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // ON_START marks the whole process as foreground.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // The finally block puts the process back in the background even when the wait times out,
        // because ProcessLifecycleOwner lasts as long as the JVM.
        try {
            await("foreground live link") { app.liveAlertFeed.isConnected.value }
        } finally {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
        // Once stopped, with the watch service never run in this test, the feed no longer keeps
        // itself up to date.
        assertFalse(app.liveAlertFeed.keepsUpToDate)
    }

    @Test
    fun publishedAlertReachesTheAppOverTheLiveLinkAndIsNotified() {
        runWatchService()
        // publishAlert returns the new alert's id, which the notification lookup hashes.
        val id = service.publishAlert(alert("Feu à Ifrane", 3))

        await("notification of $id") { notificationOf(id) != null }
        val posted = notificationOf(id)!!
        // A grade 3 alert lands on the grade 3 channel, not on a banner channel.
        assertEquals("inar_grade_3", posted.notification.channelId)
        // "android.title" is Notification.EXTRA_TITLE, which carries the alert's French title.
        assertEquals("Feu à Ifrane", posted.notification.extras.getString("android.title"))
    }

    @Test
    fun pushShowsItsNotificationAndANewTokenIsUploaded() {
        // The push service is only created; its callbacks are invoked directly, with no messaging
        // backend involved.
        val push = Robolectric.buildService(INARFirebaseService::class.java).create().get()
        push.onMessageReceived(
            RemoteMessage.Builder("inar@push").setData(
                mapOf("alert_id" to "push-1", "severity" to "grade_2", "title" to "Crue", "body" to "Oued en crue"),
            ).build(),
        )
        // The severity "grade_2" picks the grade 2 banner channel.
        assertEquals("inar_grade_2_banner", notificationOf("push-1")!!.notification.channelId)

        // The device is registered first, so the service has an entry under deviceId that the
        // check can read.
        val deviceId = runBlocking { app.deviceRepository.register("android", "fr").deviceId }
        push.onNewToken("token-2")
        // The token upload runs off the main thread, so the check polls.
        await("token uploaded") { service.devices[deviceId]?.pushToken == "token-2" }
    }

    @Test
    fun pushRules() {
        val push = Robolectric.buildService(INARFirebaseService::class.java).create().get()
        fun deliver(id: String, severity: String) = push.onMessageReceived(
            RemoteMessage.Builder("inar@push").setData(mapOf("alert_id" to id, "severity" to severity, "title" to "Alerte")).build(),
        )
        // An unacknowledged high grade also brings the app up at the alert, when it may draw over others.
        ShadowSettings.setCanDrawOverlays(true)
        // An unacknowledged grade 3 push, with overlay drawing allowed, also starts MainActivity.
        deliver("high", "grade_3")
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        // The opened activity receives the alert id as its "alert_id" extra.
        assertEquals("high", opened.getStringExtra("alert_id"))
        // A bare grade takes the channel of that grade.
        deliver("bare", "3")
        assertEquals("inar_grade_3", notificationOf("bare")!!.notification.channelId)
        // Just announced by the live link at that grade: not shown again.
        push.announcements.record("live", 3, byLiveStream = true, nowMs = System.currentTimeMillis())
        deliver("live", "grade_3")
        assertNull(notificationOf("live"))
        // Without an alert id nothing is shown.
        val before = notifications.activeNotifications.size
        // An empty alert id posts nothing, so the active count stays the same.
        deliver("", "grade_4")
        assertEquals(before, notifications.activeNotifications.size)
    }

    @Test
    fun notificationActionsMarkSafeAndDismiss() {
        // Both notifications are posted straight through AlertNotifier, without the feed or push.
        AlertNotifier.showNotification(app, "safe-1", "grade_2", "Crue", "Oued en crue", silent = false)
        AlertNotifier.showNotification(app, "gone-1", "grade_1", "Info", "Route fermée", silent = false)
        // The actions are taken by position: index 0 is mark safe and index 1 is dismiss.
        val markSafe = notificationOf("safe-1")!!.notification.actions[0]
        val dismiss = notificationOf("gone-1")!!.notification.actions[1]

        // The PendingIntents are fired as a tap would fire them; their receivers run on the main
        // looper, which is idled next.
        markSafe.actionIntent.send()
        dismiss.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(notificationOf("safe-1"))
        assertNull(notificationOf("gone-1"))
        // Only the mark-safe action records the alert as safe; dismissing removes the notification
        // but records nothing.
        assertTrue(app.devicePrefs.isMarkedSafe("safe-1"))
        assertFalse(app.devicePrefs.isMarkedSafe("gone-1"))
    }

    @Test
    fun backgroundWatchKeepsTheLinkAndTheWatchdogReconnectsASilentOne() {
        val watch = runWatchService()
        // The running watch service has moved to the foreground with a notification on the watch
        // channel.
        assertEquals("inar_watch", shadowOf(watch).lastForegroundNotification.channelId)
        // The watchdog is an AlarmManager alarm whose PendingIntent targets WatchdogReceiver.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(WatchdogReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)

        // The stream stays without a frame past its silence limit, then the watchdog's alarm comes.
        val links = Collections.synchronizedList(mutableListOf<Boolean>())
        // Unconfined starts collecting at once on this thread, so the list begins with the open
        // link's current true value; later values may arrive from other threads, hence the
        // synchronized list.
        val following = CoroutineScope(Dispatchers.Unconfined).launch { app.liveAlertFeed.isConnected.collect { links += it } }
        // Moving the clock five minutes ahead with no frame makes the link count as silent when
        // the watchdog checks it.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        // Fires the alarm's PendingIntent directly, as AlarmManager would when it goes off.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        // The expected trace is open, closed by the watchdog, then open again: true, false, true.
        await("link reopened") { links.size >= 3 && links.last() }
        following.cancel()
        assertEquals(listOf(true, false, true), links.take(3))
        // The watchdog is armed again, and the reopened link carries alerts.
        assertTrue(alarms.peekNextScheduledAlarm()!!.triggerAtTime > SystemClock.elapsedRealtime())
        val id = service.publishAlert(alert("Séisme près d'Al Hoceïma", 2))
        await("notification of $id") { notificationOf(id) != null }
    }

    /** Has the application's own worker factory (Configuration.Provider) make [worker] and runs it once. */
    private fun runWorker(worker: Class<out CoroutineWorker>): ListenableWorker.Result {
        // One single-thread executor serves as both the background and the task executor, and is
        // shut down after the run.
        val executor = Executors.newSingleThreadExecutor()
        // This factory comes from the application's Configuration.Provider, so workers get the
        // application's dependencies.
        val factory = app.workManagerConfiguration.workerFactory
        // Random id, no input, no tags, run attempt 1, generation 0; the progress and foreground
        // updaters throw, so a worker that calls either fails the test.
        val parameters = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            executor, Dispatchers.Default, WorkManagerTaskExecutor(executor), factory,
            { _, _, _ -> error("no progress here") }, { _, _, _ -> error("no foreground here") },
        )
        // doWork is called directly, outside WorkManager's scheduling and constraints.
        val made = factory.createWorker(app, worker.name, parameters) as CoroutineWorker
        return runBlocking { made.doWork() }.also { executor.shutdown() }
    }

    @Test
    fun bootReschedulesAndTheWorkersSyncAndSendAMovedPosition() {
        val work = WorkManager.getInstance(app)
        // Cancelling all work and clearing started services means the checks below see only what
        // the boot broadcast does.
        work.cancelAllWork().result.get()
        shadowOf(app).clearStartedServices()

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The boot receiver runs on the main looper, so idling it delivers the broadcast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AlertWatchService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        for (name in listOf("inar_alert_refresh", "inar_position_update")) {
            assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork(name).get().single().state)
        }

        // The refresh worker fetches the feed; the position worker sends a fix away from the last one.
        assertEquals(ListenableWorker.Result.success(), runWorker(AlertRefreshWorker::class.java))
        // The refresh worker has stored a sync time.
        assertTrue(app.devicePrefs.lastSyncTimestamp != 0L)
        val deviceId = runBlocking { app.deviceRepository.register("android", "fr").deviceId }
        // The stored last position and the new fix are about 85 km apart, enough for the worker to
        // send the new one.
        app.devicePrefs.setLocation(34.02, -6.84)
        ShadowLocationServices.place(33.57, -7.59)
        assertEquals(ListenableWorker.Result.success(), runWorker(PositionUpdateWorker::class.java))
        // The device's stored position on the service now holds the new latitude.
        assertEquals("33.57", service.devices[deviceId]!!.position!!["latitude"].toString())
        // The worker also makes the sent fix the new last position.
        assertEquals(33.57, app.devicePrefs.lastLatitude, 1e-9)
    }
}
