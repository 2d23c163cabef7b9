/*
 * Shows a floating alert bubble over other apps from a foreground service, fed by the companion's
 * start. That call caches the alert count, highest severity and summaries, then passes them as
 * intent extras to onStartCommand, which copies them into instance state and shows, updates or
 * removes the bubble. Tapping the bubble swaps it for a full-screen Compose panel, and a long
 * press adds a full-screen menu window. A process lifecycle observer hides every overlay while the
 * app is in front and brings the bubble back when the app leaves, unless the user closed it. That
 * closed flag lives in SharedPreferences and is cleared each time the app comes to the front.
 */
package ma.inar.app.service

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.NotificationCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import ma.inar.app.R
import ma.inar.app.ui.MainActivity
import ma.inar.app.ui.theme.INARTheme

/**
 * Being its own LifecycleOwner and SavedStateRegistryOwner lets the service set itself as the
 * view-tree owners that ComposeView needs outside an activity.
 */
class AlertBubbleService : Service(), LifecycleOwner, SavedStateRegistryOwner {

    companion object {
        private const val NOTIFICATION_ID = 9002
        const val ACTION_STOP = "ma.inar.app.action.STOP_BUBBLE"
        const val EXTRA_ALERT_COUNT = "alert_count"
        const val EXTRA_MAX_SEVERITY = "max_severity"
        const val EXTRA_ALERTS = "alert_summaries"

        /**
         * These statics outlive the service instance, so restart can resend the last alerts
         * without the caller supplying them again.
         */
        private var cachedCount = 0
        private var cachedMaxSeverity = 0
        private var cachedAlerts = ArrayList<BubbleAlertSummary>()
        private const val BUBBLE_SIZE_DP = 56

        fun start(context: Context, alertCount: Int, maxSeverity: Int, alerts: List<BubbleAlertSummary>) {
            // Without overlay permission this returns before caching, so a later restart reuses
            // the previous values.
            if (!Settings.canDrawOverlays(context)) return
            cachedCount = alertCount
            cachedMaxSeverity = maxSeverity
            cachedAlerts = ArrayList(alerts)
            val intent = Intent(context, AlertBubbleService::class.java).apply {
                putExtra(EXTRA_ALERT_COUNT, alertCount)
                putExtra(EXTRA_MAX_SEVERITY, maxSeverity)
                putParcelableArrayListExtra(EXTRA_ALERTS, cachedAlerts)
            }
            // A service started this way must call startForeground soon. onStartCommand does so
            // unless it stops itself first.
            context.startForegroundService(intent)
        }

        fun restart(context: Context) {
            // A cached count of 0 means there is nothing to show, so no service is started.
            if (cachedCount > 0) start(context, cachedCount, cachedMaxSeverity, cachedAlerts)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, AlertBubbleService::class.java))
        }
    }

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateRegistryController = SavedStateRegistryController.create(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val savedStateRegistry: SavedStateRegistry get() = savedStateRegistryController.savedStateRegistry

    /**
     * The lazy delegate defers the lookup until first use, when the service already has a context.
     */
    private val bubblePrefs: SharedPreferences by lazy { getSharedPreferences("inar_bubble", Context.MODE_PRIVATE) }
    /**
     * This is read from preferences on every access, so a write through setClosedUntilAppOpened
     * takes effect at once.
     */
    private val closedUntilAppOpened: Boolean
        get() = bubblePrefs.getBoolean("closed_until_app_opened", false)

    internal fun setClosedUntilAppOpened(value: Boolean) {
        bubblePrefs.edit().putBoolean("closed_until_app_opened", value).apply()
    }

    private var windowManager: WindowManager? = null
    internal var bubbleView: AlertBubbleView? = null
    private var expandedView: ComposeView? = null
    private var menuView: ComposeView? = null
    private var currentCount = 0
    private var currentMaxSeverity = 0
    internal var currentAlerts = ArrayList<BubbleAlertSummary>()
    private var isExpanded = false
    private var lastBubbleX = 0
    /**
     * A value of -1 marks "no saved position", and showBubble then falls back to 200dp from the
     * top.
     */
    private var lastBubbleY = -1
    private var appInFront = false

    override fun onCreate() {
        super.onCreate()
        // The saved-state restore must happen while the lifecycle is still INITIALIZED, so it runs
        // before ON_CREATE.
        savedStateRegistryController.performRestore(null)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Surveiller le premier plan pour masquer/restaurer la bulle automatiquement
        ProcessLifecycleOwner.get().lifecycle.addObserver(appFrontObserver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) { stopSelf(); return START_NOT_STICKY }
        // Permission can be revoked between start and delivery, so it is checked again here.
        if (!Settings.canDrawOverlays(this)) { stopSelf(); return START_NOT_STICKY }

        // The foreground notification comes first, so the foreground requirement is met even when
        // no bubble ends up shown.
        startForegroundNotification()
        // When later commands repeat ON_START and ON_RESUME, the registry simply stays at RESUMED,
        // which keeps the Compose views active.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

        // Missing extras keep the current values. For example, a sticky restart with a null intent
        // on a fresh instance leaves the count at 0, so the else branch below removes everything.
        currentCount = intent?.getIntExtra(EXTRA_ALERT_COUNT, currentCount) ?: currentCount
        currentMaxSeverity = intent?.getIntExtra(EXTRA_MAX_SEVERITY, currentMaxSeverity) ?: currentMaxSeverity
        intent?.getParcelableArrayListExtra<BubbleAlertSummary>(EXTRA_ALERTS)?.let { currentAlerts = it }

        if (currentCount > 0) {
            // While the panel is expanded no bubble is created, so update is skipped through the
            // null bubbleView.
            if (bubbleView == null && !isExpanded) showBubble()
            bubbleView?.update(currentCount, currentMaxSeverity)
        } else {
            dismissMenu(); collapse(); removeBubble()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(appFrontObserver)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Overlay windows are removed after the lifecycle reaches DESTROYED, so no window outlives
        // the service.
        dismissMenu(); collapse(); removeBubble()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    // ─── Bubble ───────────────────────────────────────────────────────────────

    private fun showBubble() {
        if (bubbleView != null) return
        // Each guard below returns without a bubble, and bubbleView stays null, so a later call
        // can try again.
        if (appInFront) return
        if (closedUntilAppOpened) return  // l'utilisateur a fermé la bulle → reste cachée jusqu'à la prochaine ouverture de l'app
        if (!Settings.canDrawOverlays(this)) return
        val wm = windowManager ?: return
        // Converts 56dp to pixels. At density 2.75 this gives 154 px.
        val sizePx = (BUBBLE_SIZE_DP * resources.displayMetrics.density).toInt()
        val bv = AlertBubbleView(this)
        bv.onTap = { expand() }
        bv.onLongPress = { showMenu() }
        val params = WindowManager.LayoutParams(
            sizePx, sizePx,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            // LAYOUT_IN_SCREEN : positionne la bulle par rapport à l'écran entier
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT,
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            // Clamps a saved x so the bubble fits on the current screen width. With a 1080 px
            // width and a 154 px bubble, x is kept between 0 and 926.
            x = lastBubbleX.coerceIn(0, (resources.displayMetrics.widthPixels - sizePx).coerceAtLeast(0))
            y = if (lastBubbleY >= 0) lastBubbleY else (200 * resources.displayMetrics.density).toInt()
        }
        bv.attachToWindow(wm, params)
        wm.addView(bv, params)
        bubbleView = bv
        bv.update(currentCount, currentMaxSeverity)
    }

    internal fun removeBubble() {
        bubbleView?.let { bv ->
            lastBubbleX = bv.windowX
            lastBubbleY = bv.windowY
            bv.cleanup()
            // An exception from removeView is ignored, so bubbleView is still cleared below.
            try { windowManager?.removeView(bv) } catch (_: Exception) {}
        }
        bubbleView = null
    }

    // ─── Menu contextuel (appui long) ─────────────────────────────────────────

    private fun showMenu() {
        // The menu needs a visible bubble to anchor to, and it never opens on top of the expanded
        // panel.
        if (menuView != null || isExpanded) return
        val wm = windowManager ?: return
        val bv = bubbleView ?: return
        val density = resources.displayMetrics.density
        val bubblePx = (BUBBLE_SIZE_DP * density).toInt()
        val menuWidthPx = (216 * density).toInt()
        val gapPx = (8 * density).toInt()
        val screenW = resources.displayMetrics.widthPixels

        // The menu opens on the side of the bubble facing the screen centre. At density 3 with a
        // 1080 px width, the bubble is 168, the menu 648 and the gap 24. A bubble at x=800 has its
        // centre at 884, which is past 540, so menuX = 800-648-24 = 128, kept within 24..408.
        val bubbleCenterX = bv.windowX + bubblePx / 2
        val onRight = bubbleCenterX > screenW / 2
        val menuX = (if (onRight) bv.windowX - menuWidthPx - gapPx else bv.windowX + bubblePx + gapPx)
            .coerceIn(gapPx, (screenW - menuWidthPx - gapPx).coerceAtLeast(gapPx))
        val menuY = (bv.windowY - gapPx).coerceAtLeast(gapPx)

        val cv = ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@AlertBubbleService)
            setViewTreeSavedStateRegistryOwner(this@AlertBubbleService)
            setContent { AlertBubbleMenuContent(menuX, menuY, this@AlertBubbleService) }
        }
        // The window covers the whole screen, and menuX and menuY are handed to the content, which
        // places the menu inside it.
        val menuParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.TOP or Gravity.START; coverTheWholeScreen(this) }
        // menuView is set only after a successful addView, so a failure leaves the next long press
        // free to retry.
        try { wm.addView(cv, menuParams); menuView = cv } catch (_: Exception) { menuView = null }
    }

    /** Permet à la vue de déborder sur le cutout / zone système.
     *  Android 9+ : coupe de camera ; Android 11+ : zone système (gestures/nav). */
    private fun coverTheWholeScreen(params: WindowManager.LayoutParams) {
        // The version checks are needed because fitInsetsTypes exists only from API 30 and
        // layoutInDisplayCutoutMode only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Ignorer les insets système → la vue se dessine jusqu'aux vrais bords haut ET bas.
            params.fitInsetsTypes = 0
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    /**
     * This can be called when no menu is shown; it then only resets the field.
     */
    internal fun dismissMenu() {
        menuView?.let { try { windowManager?.removeView(it) } catch (_: Exception) {} }
        menuView = null
    }

    // ─── Panneau expandé ──────────────────────────────────────────────────────

    private fun expand() {
        if (isExpanded) return
        // isExpanded is set before removeBubble, so onStartCommand and the foreground observer do
        // not recreate the bubble while the panel is up. removeBubble also saves the bubble
        // position for when the panel collapses.
        isExpanded = true
        removeBubble()
        val wm = windowManager ?: return
        val cv = ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@AlertBubbleService)
            setViewTreeSavedStateRegistryOwner(this@AlertBubbleService)
            setContent {
                INARTheme { ExpandedAlertBubbleContent(this@AlertBubbleService) }
            }
        }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT
        ).apply { coverTheWholeScreen(this) }
        wm.addView(cv, params)
        expandedView = cv
    }

    /**
     * collapse runs first so isExpanded is false again. showBubble can still decline, for example
     * while the app is in front.
     */
    internal fun collapseAndShowBubble() { collapse(); showBubble() }

    internal fun collapse() {
        isExpanded = false
        expandedView?.let { try { windowManager?.removeView(it) } catch (_: Exception) {} }
        expandedView = null
    }

    /**
     * NEW_TASK is required to start an activity from a service context. CLEAR_TOP brings an
     * existing MainActivity forward instead of stacking a new one.
     */
    internal fun openApp() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
    }

    internal fun openAlertDetail(alertId: String) {
        startActivity(Intent(this, MainActivity::class.java).apply {
            // The alert id is sent under the key defined by INARFirebaseService, so MainActivity
            // reads it the same way for both entry points.
            putExtra(INARFirebaseService.EXTRA_ALERT_ID, alertId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
    }

    // ─── Lifecycle premier plan ───────────────────────────────────────────────

    private val appFrontObserver = object : DefaultLifecycleObserver {
        // The process lifecycle reaches started when the app's first activity starts, so every
        // overlay is cleared while the user is inside the app.
        override fun onStart(owner: LifecycleOwner) {
            appInFront = true
            // L'utilisateur ouvre l'app → réarme la bulle (prête à être montrée à la prochaine sortie)
            setClosedUntilAppOpened(false)
            dismissMenu(); collapse(); removeBubble()
        }
        override fun onStop(owner: LifecycleOwner) {
            appInFront = false
            // The closed flag was cleared in onStart, so leaving the app normally brings the
            // bubble back if alerts remain.
            if (currentCount > 0 && !isExpanded) showBubble()
        }
    }

    private fun startForegroundNotification() {
        // The two PendingIntents use different request codes, 0 and 1, so they stay distinct.
        val pi = PendingIntent.getActivity(this, 0,
            Intent(this, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val stopPi = PendingIntent.getService(this, 1,
            Intent(this, AlertBubbleService::class.java).apply { action = ACTION_STOP },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(this, NotificationChannels.SERVICE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.bubble_notification_title))
            .setContentText(getString(R.string.bubble_notification_text))
            .setContentIntent(pi)
            .addAction(0, getString(R.string.bubble_stop), stopPi)
            .setOngoing(true).setPriority(NotificationCompat.PRIORITY_LOW).build()
        // From API 34 a foreground service must give its type when it calls startForeground, here
        // the special-use type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification,
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }
}
