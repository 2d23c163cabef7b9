package ma.inar.app.service

import android.content.Context
import android.os.SystemClock
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Clock
import java.time.LocalTime
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ma.inar.app.R
import ma.inar.app.data.local.ConnectivityMonitor
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.websocket.AlertWebSocketClient
import ma.inar.app.data.remote.websocket.LiveAlertEvent
import ma.inar.app.domain.model.Alert
import ma.inar.app.domain.repository.AlertRepository
import ma.inar.app.service.watch.AlarmWatchdog
import ma.inar.app.service.watch.FetchWakeLock
import ma.inar.app.service.watch.PowerMonitor
import ma.inar.app.service.watch.SystemFetchWakeLock
import ma.inar.app.service.watch.WatchPace
import ma.inar.app.service.watch.Watchdog

/**
 * Keeps the alert feed up to date through the live stream while the app is in the foreground or
 * watching is on. The stream is opened with the parameters of the current [WatchPace]; a
 * [Watchdog] checks it in the background and the feed is fetched again whenever the stream may
 * have missed something.
 */
@Singleton
class LiveAlertFeed internal constructor(
    private val context: Context,
    private val alertRepository: AlertRepository,
    private val prefs: DevicePreferences,
    private val socket: AlertWebSocketClient,
    private val announcements: AlertAnnouncements,
    private val connectivity: ConnectivityMonitor,
    private val power: PowerMonitor,
    private val watchdog: Watchdog,
    private val wakeLock: FetchWakeLock,
    private val scope: CoroutineScope,
    private val eventSyncDelayMs: () -> Long,
    private val retryDelayMs: (Long) -> Long,
    private val clock: Clock,
    private val elapsedRealtimeMs: () -> Long,
) {

    /** Uses a process-wide scope and the system clocks. */
    @Inject
    constructor(
        @ApplicationContext context: Context,
        alertRepository: AlertRepository,
        prefs: DevicePreferences,
        socket: AlertWebSocketClient,
        announcements: AlertAnnouncements,
        connectivity: ConnectivityMonitor,
        power: PowerMonitor,
        watchdog: AlarmWatchdog,
        wakeLock: SystemFetchWakeLock,
    ) : this(
        context = context,
        alertRepository = alertRepository,
        prefs = prefs,
        socket = socket,
        announcements = announcements,
        connectivity = connectivity,
        power = power,
        watchdog = watchdog,
        wakeLock = wakeLock,
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
        eventSyncDelayMs = { Random.nextLong(EVENT_SYNC_SPREAD_MS) + EVENT_SYNC_DELAY_MS },
        retryDelayMs = { WatchPace.spreadRetryDelayMs(it) },
        clock = Clock.systemDefaultZone(),
        elapsedRealtimeMs = { SystemClock.elapsedRealtime() },
    )

    /** Whether the live stream is connected. */
    val isConnected: StateFlow<Boolean> get() = socket.isConnected

    /**
     * Whether the feed is being kept up to date right now: the feed runs and either the app is in
     * the foreground or the stream is connected.
     */
    val keepsUpToDate: Boolean get() = pace?.let { it.foreground || socket.isConnected.value } ?: false

    /**
     * No replay, and one extra slot that drops the oldest, so tryEmit never suspends or fails. A
     * slow collector sees at most one pending signal, and with no collector the signal is lost.
     */
    private val _synced = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /** Emits after every fetch, whether it succeeded or not. */
    val synced: SharedFlow<Unit> = _synced.asSharedFlow()

    /**
     * Serializes every fetch. Both sync and fetchAfresh go through it, so completedSyncs and
     * lastSyncSucceeded only change under this lock.
     */
    private val syncMutex = Mutex()

    /** Number of fetches that have finished. Lets [sync] reuse a fetch that ended while it waited. */
    @Volatile private var completedSyncs = 0L

    /** The result of the last fetch. */
    @Volatile private var lastSyncSucceeded = false

    /** Ids of the active alerts seen at the last check, to take back the notifications of those that ended. */
    private val lastInForce = HashSet<String>()

    /** Event sync requests, merged into one while a sync is pending. */
    private val eventSyncRequests = Channel<Unit>(Channel.CONFLATED)

    /** Guards [eventPending] and the "events" wake lock. */
    private val eventGate = Any()
    /**
     * Only read or written inside synchronized(eventGate).
     */
    private var eventPending = false

    /** Set when a fetch was made as the app came to the foreground, so that the stream opening skips its own. */
    private val fetchedAtFront = AtomicBoolean(false)

    /** Numbers the wake lock owners so that two holds never release each other. */
    private val wakeOwners = AtomicLong()

    private val foreground = MutableStateFlow(false)
    private var watching = false

    /** The current pace; `null` while the feed is stopped. */
    @Volatile private var pace: WatchPace? = null
    /** The parameters the stream was last opened with. */
    private var openedWith: StreamParameters? = null

    /** The network the stream was opened on. */
    @Volatile private var networkAtOpen: Long? = null

    /**
     * Non-null exactly while the feed is started, so a second start is a no-op.
     */
    private var running: Job? = null
    /** The scope of the running feed; `null` while it is stopped. */
    @Volatile private var work: CoroutineScope? = null

    /** How many times the stream went silent on the same network; slows the pace down. */
    private val silences = MutableStateFlow(0)

    /**
     * The setters share this monitor with openStream, closeStream and reopenStream, so a stop
     * never interleaves with a stream opening.
     */
    @Synchronized
    fun setForeground(inForeground: Boolean) {
        foreground.value = inForeground
        startOrStop()
    }

    @Synchronized
    fun setWatching(isWatching: Boolean) {
        watching = isWatching
        startOrStop()
    }

    private fun startOrStop() {
        if (foreground.value || watching) start() else stop()
    }

    private fun start() {
        if (running != null) return
        socket.onEvent = ::onEvent
        socket.onOpened = ::onStreamOpened
        socket.onFrame = ::onStreamFrame
        socket.onLost = ::onStreamLost
        // A child of the scope's job, so cancelling running cancels every feed coroutine. As a
        // supervisor, one failing coroutine does not cancel the others.
        val jobs = SupervisorJob(scope.coroutineContext[Job])
        val coroutines = CoroutineScope(scope.coroutineContext + jobs)
        running = jobs
        work = coroutines
        coroutines.launch { syncAfterEvents() }
        coroutines.launch { followNetwork() }
        coroutines.launch { followPace() }
    }

    private fun stop() {
        val jobs = running ?: return
        running = null
        work = null
        jobs.cancel()
        watchdog.cancel()
        socket.disconnect()
        socket.onEvent = null
        socket.onOpened = null
        socket.onFrame = null
        socket.onLost = null
        synchronized(eventGate) {
            // Drops a queued request so that a later start does not fetch for an event from before
            // the stop.
            eventSyncRequests.tryReceive()
            eventPending = false
        }
        wakeLock.releaseAll()
        pace = null
        openedWith = null
        lastRetryDueAtMs = null
        failedFetches = 0
        fetchedAtFront.set(false)
        silences.value = 0
    }

    /** Works out the pace from the app state, the settings, the network and the charger, and applies it. */
    private suspend fun followPace() {
        // Local to this run, so after a restart the first foreground pace counts as entering the
        // foreground.
        var wasForeground = false
        // distinctUntilChanged skips an unchanged pace. collectLatest cancels the previous block,
        // including a fetch in progress, when a new pace arrives.
        combine(foreground, prefs.watchSettings, connectivity.onMobileData, power.isCharging, silences) { inForeground, settings, onMobileData, charging, silenceCount ->
            WatchPace.of(inForeground, settings, onMobileData, charging, silenceCount)
        }
            .distinctUntilChanged()
            .collectLatest { target ->
                val entered = target.foreground && !wasForeground
                wasForeground = target.foreground
                pace = target
                if (target.foreground) watchdog.cancel()
                // Coming to the foreground fetches right away; the stream opening then skips its fetch.
                if (entered) fetchedAtFront.set(true)
                // A stream that does not open now must not skip the fetch of a later opening.
                if (!openStream(target)) fetchedAtFront.set(false)
                if (entered) fetchAfresh()
                scheduleWatchdog(target)
                // In the foreground the feed is also checked every period, until the pace changes.
                while (target.foreground) {
                    delay(target.periodMs)
                    work?.launch {
                        markExpired()
                        sync()
                    }
                }
            }
    }

    /**
     * Opens the stream with the parameters of [pace]. Returns `false` when the feed is stopped,
     * there is no network, or the stream is already open with the same parameters and [again] is false.
     */
    @Synchronized
    private fun openStream(pace: WatchPace, again: Boolean = false): Boolean {
        if (running == null) return false
        // Returns before recording openedWith, so the next call with the same parameters still
        // connects.
        if (connectivity.network.value == null) return false
        val parameters = StreamParameters(pace.heartbeatSeconds, pace.clientPing)
        if (!again && parameters == openedWith) return false
        openedWith = parameters
        // watch compares against this to tell silence on the same network from a network change.
        networkAtOpen = connectivity.network.value
        // The position is only sent when there is one.
        val hasLocation = prefs.hasLocation
        socket.connect(
            if (hasLocation) prefs.lastLatitude else null,
            if (hasLocation) prefs.lastLongitude else null,
            parameters.heartbeatSeconds,
            parameters.clientPing,
        )
        return true
    }

    /**
     * The stream opened: rearms the watchdog and fetches what may have been missed while it was
     * closed, unless that fetch was already made on coming to the foreground.
     */
    private fun onStreamOpened() {
        val current = pace
        current?.let(::scheduleWatchdog)
        // The flag is consumed even in the background, where the fetch still happens.
        if (fetchedAtFront.getAndSet(false) && current?.foreground == true) return

        launchAwake("opened") {
            // In the background, leave the backend a moment before fetching.
            if (pace?.foreground == false) delay(eventSyncDelayMs())
            fetchAfresh()
        }
    }

    /** A frame came in: the stream is alive, so the watchdog is pushed back. */
    private fun onStreamFrame() {
        pace?.let(::scheduleWatchdog)
    }

    /** The stream was lost in the background while on a network: wait for it to come back or fetch. */
    private fun onStreamLost() {
        val current = pace ?: return
        // Without a network, followNetwork reopens once one comes.
        if (current.foreground || connectivity.network.value == null) return

        launchAwake("lost") {
            awaitOpenedOrFetch()
            pace?.let(::scheduleWatchdog)
        }
    }

    @Synchronized
    private fun closeStream() {
        if (running == null) return
        socket.disconnect()
        openedWith = null
        networkAtOpen = null
    }

    /** Closes the stream when the network goes away and reopens it and fetches when one comes. */
    private suspend fun followNetwork() {
        // drop(1) skips the current network; the initial opening is left to followPace.
        connectivity.network.drop(1).collect { network ->
            silences.value = 0
            if (network == null) {
                closeStream()
                return@collect
            }

            // A new network starts the retry sequence afresh.
            failedFetches = 0
            lastRetryDueAtMs = null
            awake("network") {
                // Let the new network settle before using it. A stream already opened on it is kept.
                delay(NETWORK_SETTLE_MS)
                if (networkAtOpen != network) reopenAndFetch()
                pace?.let(::scheduleWatchdog)
            }
        }
    }

    private suspend fun reopenAndFetch() {
        reopenStream()
        awaitOpenedOrFetch()
    }

    @Synchronized
    private fun reopenStream() {
        val current = pace ?: return
        openStream(current, again = true)
    }

    /** Waits for the stream to connect; fetches if it does not within [STREAM_OPEN_WAIT_MS]. */
    private suspend fun awaitOpenedOrFetch() {
        // first { it } returns at once if the stream is already connected.
        if (withTimeoutOrNull(STREAM_OPEN_WAIT_MS) { socket.isConnected.first { it } } == null) fetchAfresh()
    }

    fun onWatchdog() {
        launchAwake("watchdog") { watch() }
    }

    /** Launches [block] in the running feed while holding a wake lock until it completes. */
    private fun launchAwake(what: String, block: suspend () -> Unit) {
        val coroutines = work ?: return
        // A unique owner per hold, such as "retry#7", so releasing one never ends another.
        val owner = "$what#${wakeOwners.incrementAndGet()}"
        wakeLock.hold(owner)
        // invokeOnCompletion releases the lock also on cancellation or failure. When the feed is
        // stopped, nothing is held or launched.
        coroutines.launch { block() }.invokeOnCompletion { wakeLock.release(owner) }
    }

    /**
     * Background check run by the [watchdog]: marks expired alerts, then reconnects a lost or
     * silent stream, or retries a failed fetch, and arms the watchdog again.
     */
    private suspend fun watch() {
        val current = pace ?: return
        if (current.foreground || connectivity.network.value == null) return

        // This run is the due retry, so the due time is cleared before any new one is set.
        lastRetryDueAtMs = null
        markExpired()
        // Milliseconds since the last frame. For example, now 100000 and last frame at 40000 give
        // 60000.
        val silentMs = elapsedRealtimeMs() - socket.lastFrameAtMs
        when {
            !socket.isConnected.value -> reopenAndFetch()

            silentMs > current.silentAfterMs -> {
                // Silence on the network the stream was opened on slows the pace down.
                val backedOff = if (connectivity.network.value == networkAtOpen) current.afterSilence() else current
                Log.w(TAG, "Live stream silent for ${silentMs / 1000}s: connecting again")
                openStream(backedOff, again = true)
                // The stream is reopened with the slower parameters before the count rises and
                // triggers followPace.
                if (backedOff != current) silences.update { it + 1 }

                awaitOpenedOrFetch()
            }

            // Reached only while connected and not silent.
            failedFetches > 0 -> fetchAfresh()
        }

        // The feed may have stopped during the awaits above; then the watchdog is not rearmed.
        scheduleWatchdog(pace ?: return)
    }

    /**
     * Arms the [watchdog] in the background: at the moment the connected stream would count as
     * silent, or after the pace's period when it is not connected; earlier if a retry is due.
     */
    private fun scheduleWatchdog(pace: WatchPace) {
        if (pace.foreground) return

        val now = elapsedRealtimeMs()
        // Connected: the time until silence, clamped to between 30 s and silentAfterMs. For
        // example, silentAfterMs 120000 and the last frame 100000 ago give 20000, raised to 30000.
        // silentAfterMs must be at least 30000 here, or coerceIn throws.
        var delayMs = if (socket.isConnected.value) {
            val until = socket.lastFrameAtMs + pace.silentAfterMs - now
            until.coerceIn(30_000L, pace.silentAfterMs)
        } else {
            pace.periodMs
        }
        lastRetryDueAtMs?.let { retryAtMs ->
            delayMs = minOf(delayMs, (retryAtMs - now).coerceAtLeast(MIN_WATCHDOG_DELAY_MS))
        }
        watchdog.schedule(delayMs)
    }

    /** Fetches that failed in a row; reset by a success or a new network. */
    @Volatile private var failedFetches = 0

    /** When the watchdog should retry after [retryFetch] gave up. */
    @Volatile private var lastRetryDueAtMs: Long? = null

    /**
     * Fetches the feed and returns whether that succeeded. If another fetch finished while this
     * one waited for the lock, its result is returned instead.
     */
    suspend fun sync(): Boolean {
        // Read before waiting for the lock. For example, if the counter goes from 4 to 5
        // meanwhile, that fetch's result is returned without fetching again.
        val seen = completedSyncs
        return syncMutex.withLock {
            if (completedSyncs != seen) lastSyncSucceeded else fetch()
        }
    }

    /** Always makes a new fetch. */
    internal suspend fun fetchAfresh(): Boolean = syncMutex.withLock { fetch() }

    /**
     * Syncs the feed alerts. On failure, schedules retries; on success, records the time, takes
     * back the notifications of ended alerts and announces the new ones.
     */
    private suspend fun fetch(): Boolean {
        recordHeldBeforeFirstFetch()
        // Called before the sync to record the active set, so that the call after a successful
        // sync takes back exactly the alerts the sync ended.
        takeBackEnded()
        val succeeded = try {
            alertRepository.syncFeedAlerts()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Feed sync failed: ${e.message}")
            false
        }
        lastSyncSucceeded = succeeded
        completedSyncs++
        if (!succeeded) {
            // Only the first failure in a row starts the retries.
            if (work != null && connectivity.network.value != null && failedFetches++ == 0) {
                launchAwake("retry") { retryFetch() }
            }
            _synced.tryEmit(Unit)
            return false
        }
        failedFetches = 0
        lastRetryDueAtMs = null
        prefs.lastSyncTimestamp = clock.millis()
        takeBackEnded()
        announceFeed()
        _synced.tryEmit(Unit)
        return true
    }

    /**
     * Retries a failed fetch after each of the [WatchPace] retry delays but the last; the last one
     * is left to the watchdog in the background.
     */
    private suspend fun retryFetch() {
        val delays = WatchPace.FETCH_RETRY_DELAYS_MS
        // With delays [a, b, c], fetches are retried after a and b, and c is left to the watchdog.
        // last() requires at least one delay.
        for (delayMs in delays.dropLast(1)) {
            delay(retryDelayMs(delayMs))
            // Stops once any fetch has succeeded or the network is gone.
            if (failedFetches == 0 || connectivity.network.value == null) return
            var fetched = false
            awake("retry") { fetched = fetchAfresh() }
            if (fetched) return
        }
        val current = pace ?: return
        if (failedFetches > 0 && !current.foreground) {
            // Elapsed-realtime time, cleared by the next watch run.
            lastRetryDueAtMs = elapsedRealtimeMs() + retryDelayMs(delays.last())
            scheduleWatchdog(current)
        }
    }

    private fun onEvent(event: LiveAlertEvent) {
        // An event that ends an alert marks it resolved and takes its notification back right away.
        val alertId = event.alertId
        if (alertId != null && event.endsAlert) {
            work?.launch {
                try {
                    alertRepository.markAlertResolved(alertId)
                    AlertNotifier.cancel(context, alertId)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, "Could not mark the alert as ended: ${e.message}")
                }
            }
        }

        // Every event asks for a fetch; the device is kept awake until it is done.
        synchronized(eventGate) {
            // The hold comes before the request is sent, so syncAfterEvents cannot release it
            // before seeing the request.
            wakeLock.hold(WAKE_OWNER_EVENTS)
            eventPending = true
            eventSyncRequests.trySend(Unit)
        }
    }

    /**
     * Fetches shortly after events, merging the ones that come close together, and releases the
     * events wake lock when no event is pending anymore.
     */
    private suspend fun syncAfterEvents() {
        // The channel is conflated: requests sent before this loop takes one become a single
        // request.
        for (request in eventSyncRequests) {
            try {
                delay(eventSyncDelayMs())
                synchronized(eventGate) {
                    // A request sent during the delay is covered by this fetch, so it is drained.
                    // Events after this point set eventPending again.
                    eventSyncRequests.tryReceive()
                    eventPending = false
                }
                fetchAfresh()
            } finally {
                synchronized(eventGate) {
                    // If an event arrived during the fetch, the lock stays held for the next
                    // iteration to release.
                    if (!eventPending) wakeLock.release(WAKE_OWNER_EVENTS)
                }
            }
        }
    }

    /** Marks the expired alerts, then takes back the notifications of the alerts no longer active. */
    private suspend fun markExpired() {
        try {
            alertRepository.markExpiredAlerts()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Could not mark the expired alerts: ${e.message}")
        }
        takeBackEnded()
    }

    /** Cancels the notifications of the alerts that were active at the last check and no longer are. */
    private suspend fun takeBackEnded() {
        try {
            val inForce = alertRepository.observeActiveAlerts().first().mapTo(HashSet()) { it.id }
            // Synchronized because markExpired calls this outside syncMutex, alongside fetch.
            val ended = synchronized(lastInForce) {
                val ended = lastInForce - inForce
                lastInForce.clear()
                lastInForce += inForce
                ended
            }
            ended.forEach { alertId -> AlertNotifier.cancel(context, alertId) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Could not take back the notifications of the alerts that ended: ${e.message}")
        }
    }

    /** Runs [block] while holding a wake lock. */
    private suspend fun awake(what: String, block: suspend () -> Unit) {
        val owner = "$what#${wakeOwners.incrementAndGet()}"
        wakeLock.hold(owner)
        try {
            block()
        } finally {
            wakeLock.release(owner)
        }
    }

    /**
     * Before the first fetch ever, records the alerts already on the device with their grade, so
     * that they are not announced again.
     */
    private suspend fun recordHeldBeforeFirstFetch() {
        // Runs only until announcements are first stored.
        if (!announcements.neverStored) return
        try {
            val held = alertRepository.observeActiveAlerts().first()
                .mapNotNull { alert ->
                    (alert.citizenSeverity ?: alert.severity.takeIf { alert.isFromElsewhere })
                        ?.let { grade -> alert.id to grade }
                }
                .toMap()
            announcements.startWith(held)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Could not read the alerts already on the device: ${e.message}")
        }
    }

    /**
     * Reports the receipts, then announces the active alerts whose grade is above the one
     * already announced for them.
     */
    private suspend fun announceFeed() {
        try {
            alertRepository.reportReceipts()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Could not report the alerts received: ${e.message}")
        }

        try {
            val alerts = alertRepository.observeActiveAlerts().first()
            // Read only if there is something to announce.
            val preferences by lazy { AnnouncementPreferences.from(prefs) }
            val now = LocalTime.now(clock)
            for (alert in alerts) {
                val grade = alert.citizenSeverity
                    ?: if (alert.isFromElsewhere) alert.severity else continue
                val announcedGrade = announcements.highestGrade(alert.id)
                // Announces only when the grade rises. For example, recorded 2 and now 3 is
                // announced; 3 and 3 is not.
                if (announcedGrade != null && announcedGrade >= grade) continue

                announce(alert, announcedGrade, preferences, now)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Could not announce the alerts of the feed: ${e.message}")
        }
    }

    /**
     * Shows the notification of [alert] and, if asked, the full-screen alarm, then records the
     * grade as announced when either could be shown. A withheld announcement is only recorded.
     */
    private fun announce(
        alert: Alert,
        announcedGrade: Int?,
        preferences: AnnouncementPreferences,
        now: LocalTime,
    ) {
        // null records nothing, so the next fetch considers the alert again.
        val announcement = LiveAnnouncement.of(alert, announcedGrade, alertRepository.isAlertAcknowledged(alert), preferences, now)
            ?: return
        if (announcement.withheld) {
            announcements.record(alert.id, announcement.grade, false, clock.millis())
            return
        }

        val language = prefs.language ?: DEFAULT_LANGUAGE
        val title = alert.localizedTitle(language)?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.alert_notification_fallback_title, announcement.grade)
        val description = alert.displayedDescription(language).orEmpty()

        // Read before showing, so the recording below depends on whether the notification could be
        // shown.
        val canNotify = AlertNotifier.canNotify(context)
        AlertNotifier.showNotification(context, alert.id, announcement.severity, title, description, announcement.silent)

        var launchedOverlay = false
        if (announcement.overlay) {
            try {
                launchedOverlay = AlertNotifier.launchOverlay(context, alert.id, announcement.severity, alert.category, title, description)
            } catch (e: Exception) {
                Log.w(TAG, "Could not open the full-screen alarm: ${e.message}")
            }
        }

        // If neither could be shown, nothing is recorded and the next fetch tries again.
        if (canNotify || launchedOverlay) {
            announcements.record(alert.id, announcement.grade, true, clock.millis())
        }
    }

    /** The parameters the stream is opened with. */
    private data class StreamParameters(
        val heartbeatSeconds: Int?,
        val clientPing: Boolean,
    )

    companion object {
        private const val TAG = "LiveAlertFeed"

        /** Shortest delay before a retry check by the watchdog. */
        private const val MIN_WATCHDOG_DELAY_MS = 5_000L

        /** Wake lock owner for the fetches that follow events. */
        private const val WAKE_OWNER_EVENTS = "events"

        /**
         * With the spread below, events are followed by a fetch after 1000 to 2999 ms.
         */
        private const val EVENT_SYNC_DELAY_MS = 1_000L

        private const val EVENT_SYNC_SPREAD_MS = 2_000L

        /** How long to wait for the stream to connect before fetching instead. */
        const val STREAM_OPEN_WAIT_MS = 10_000L

        /** How long a new network is left to settle. */
        const val NETWORK_SETTLE_MS = 300L

        /**
         * Used when no language is set.
         */
        private const val DEFAULT_LANGUAGE = "fr"
    }
}
