/*
 * Draws an alert bubble and moves its own overlay window by rewriting the WindowManager layout
 * params it is given, then passing them back to updateViewLayout. attachToWindow must run first:
 * before it, touches return false, tuck does nothing and the position getters read 0. A drag moves
 * the window, and release snaps it to the nearer horizontal side. When dropped near an edge, the
 * window also narrows to a tucked strip, and the next touch restores it. update sets the count and
 * the severity colour, and runs an endless pulse animation while severity is 3 or higher. cleanup
 * stops pending callbacks and animators.
 */
package ma.inar.app.service

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

/**
 * A draggable floating-bubble alert indicator.
 *
 * Draws a circular bubble with signal-wave glyph, a count badge,
 * colored severity border, and a pulse ring for high-severity alerts.
 *
 * Edge-tuck: when near a screen edge, collapses to ~20% visible.
 */
class AlertBubbleView(context: Context) : View(context) {

    /** Current bubble window position. */
    val windowX: Int get() = wmParams?.x ?: 0
    /**
     * Both getters read 0 until attachToWindow supplies params.
     */
    val windowY: Int get() = wmParams?.y ?: 0

    /** Tuck the bubble to the nearest edge programmatically. */
    fun tuck() {
        val params = wmParams ?: return
        // An already tucked bubble is left alone, so its strip is not shrunk again.
        if (isTucked) return
        // The side comes from the window centre against the screen midpoint. For example, on a
        // 1080px screen with a 147px bubble, x=400 gives centre 473, which is below 540, so the
        // bubble goes left.
        val centerX = params.x + bubbleSize / 2
        val screenMid = screenWidth / 2
        val goLeft = centerX < screenMid
        tuckedSide = if (goLeft) SIDE_LEFT else SIDE_RIGHT
        // With a 147px bubble this is 29px, because toInt truncates 29.4.
        val tuckedPx = (bubbleSize * VISIBLE_FRACTION).toInt()
        // On the right, the strip starts 29px before the edge (1051 on a 1080px screen), so it
        // stays on screen.
        val targetX = if (goLeft) 0 else screenWidth - tuckedPx
        // isTucked turns true only when this animation ends.
        animateSnap(params, targetX, tuckedPx, tuck = true)
    }

    /**
     * Read on every access, so it follows the current display metrics instead of a value fixed at
     * construction.
     */
    private val screenWidth: Int
        get() = resources.displayMetrics.widthPixels

    // ── Internal state ────────────────────────────────────────────────────────
    private var alertCount = 0
    /**
     * Gates the pulse ring in onDraw together with pulseFraction.
     */
    private var maxSeverity = 0
    /**
     * Decides where untuck puts the window and which edge the tucked circle is drawn against.
     */
    private var tuckedSide = SIDE_LEFT // which side we're tucked to

    // ── Touch / drag tracking ──────────────────────────────────────────────
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * ACTION_MOVE offsets the window from these DOWN-time values, not from the previous move.
     */
    private var paramStartX = 0
    private var paramStartY = 0
    private var paramStartW = 0
    /**
     * Becomes true once movement passes the slop, and stays true until the next DOWN.
     */
    private var isDragging = false
    private var isTucked = false
    private var wasJustUntucked = false // Track if last DOWN was to untuck
    private var longPressed = false // True when long-press fired; suppresses tap on UP
    /**
     * Kept so a new DOWN or a new snap can cancel an animation still running.
     */
    private var snapAnimator: ValueAnimator? = null

    /** Callback fired on single tap. */
    var onTap: (() -> Unit)? = null

    private val longPress = Runnable {
        // A drag that has started blocks the long press even if the runnable was not yet removed.
        if (!isDragging) {
            longPressed = true
            // UP takes the long-press branch and never resets this flag, so it is cleared here to
            // keep it from leaking into a later gesture.
            wasJustUntucked = false
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            onLongPress?.invoke()
        }
    }

    /** Callback fired on long-press. */
    var onLongPress: (() -> Unit)? = null

    /** Reference to the WindowManager + LayoutParams for drag updates. */
    private var wm: WindowManager? = null
    /**
     * This same params object is mutated in place by drag, snap and untuck.
     */
    private var wmParams: WindowManager.LayoutParams? = null

    // ── Drawing ──────────────────────────────────────────────────────────────
    private val bubbleSize: Int = (BUBBLE_SIZE_DP * context.resources.displayMetrics.density).toInt()

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
        setShadowLayer(5f * context.resources.displayMetrics.density, 0f, 2f * context.resources.displayMetrics.density, 0x40141A2B)
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f * context.resources.displayMetrics.density
    }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF5746E0.toInt()
        strokeWidth = 2.4f * context.resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val badgeEdgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * context.resources.displayMetrics.density
        color = Color.WHITE
    }
    /**
     * Reused by every arc in onDraw, so no new object is made per frame.
     */
    private val arcBounds = RectF()
    private val pulsePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f * context.resources.displayMetrics.density
    }
    /**
     * Runs from 0 to 1 while pulsing; at 0 no ring is drawn.
     */
    private var pulseFraction = 0f

    // ── Pulse animation (high severity) ──────────────────────────────────────
    private var pulseAnimator: ValueAnimator? = null

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
        textSize = 11f * context.resources.displayMetrics.density
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xCCFFFFFF.toInt()
        textAlign = Paint.Align.CENTER
        textSize = 9f * context.resources.displayMetrics.density
    }

    /**
     * Declared after the paints, so their initializers compute density themselves; at that point
     * dp would still read 0.
     */
    private val dp = context.resources.displayMetrics.density

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Attach this view to a WindowManager so drag updates can resize/move.
     */
    fun attachToWindow(wm: WindowManager, params: WindowManager.LayoutParams) {
        this.wm = wm
        this.wmParams = params
    }

    /**
     * Update displayed count and severity.
     */
    fun update(count: Int, severity: Int) {
        // Calling this again with severity 3 or more does not restart the pulse, because
        // startPulse returns early.
        this.alertCount = count
        this.maxSeverity = severity
        borderPaint.color = severityToColor(severity)
        badgePaint.color = severityToColor(severity)
        if (severity >= 3) startPulse() else stopPulse()
        invalidate()
    }

    /**
     * Remove all callbacks/animations.
     */
    fun cleanup() {
        // Call before removing the view; the pulse animator repeats endlessly and keeps
        // invalidating until it is cancelled.
        removeCallbacks(longPress)
        stopPulse()
        snapAnimator?.cancel()
    }

    /**
     * Exclude the bubble from Android 10+ back-gesture zones.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The rect is in view-local coordinates, so it covers the whole bubble whatever the
            // window size.
            systemGestureExclusionRects = listOf(Rect(0, 0, width, height))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // When tucked, keep the circle against the visible edge of the narrowed window.
        val cy = bubbleSize / 2f
        // Inset by 4dp inside the window. At 2.625 density: 73.5 minus 10.5 gives r = 63px.
        val r = bubbleSize / 2f - 4f * dp
        val cx = when {
            // Tucked left, the window is only 29px wide, so the centre sits at 29 - 63 = -34 and
            // only the circle's right sliver shows. Tucked right is the mirror case.
            isTucked && tuckedSide == SIDE_LEFT -> width - r
            isTucked && tuckedSide == SIDE_RIGHT -> r
            else -> width / 2f
        }

        // ── Pulse ring (high severity) ───────────────────────────────────
        if (pulseFraction > 0f && maxSeverity >= 3) {
            // Grows from r to 1.5r while alpha fades from 180 to 0. At fraction 0.5 the radius is
            // 1.25r and alpha is 90.
            val pulseRadius = r + r * 0.5f * pulseFraction
            val pulseAlpha = (180 * (1f - pulseFraction)).toInt()
            // Copied every frame so the ring follows the severity colour.
            pulsePaint.color = borderPaint.color
            pulsePaint.alpha = pulseAlpha
            canvas.drawCircle(cx, cy, pulseRadius, pulsePaint)
        }

        // ── Bubble background ────────────────────────────────────────────
        canvas.drawCircle(cx, cy, r, bgPaint)

        // ── Severity border ──────────────────────────────────────────────
        canvas.drawCircle(cx, cy, r - borderPaint.strokeWidth / 2f, borderPaint)

        // A tucked strip shows only fill and border; the glyph and badge are skipped.
        if (isTucked) return

        // ── Signal / notification glyph ─────────────────────────────────
        val glyphOffsetX = -6f * dp
        val glyphRadius = 2.6f * dp
        markPaint.style = Paint.Style.FILL
        // The dot sits 6dp left of centre, and both arcs share it as their centre.
        canvas.drawCircle(cx + glyphOffsetX, cy, glyphRadius, markPaint)
        markPaint.style = Paint.Style.STROKE
        val arcRadii = floatArrayOf(7.5f * dp, 13f * dp)
        for (arcRadius in arcRadii) {
            arcBounds.set(
                cx + glyphOffsetX - arcRadius,
                cy - arcRadius,
                cx + glyphOffsetX + arcRadius,
                cy + arcRadius,
            )
            // Each arc spans 90 degrees from -45, so it opens to the right.
            canvas.drawArc(arcBounds, -45f, 90f, false, markPaint)
        }

        // ── Count badge ──────────────────────────────────────────────────
        if (alertCount > 0) {
            // Counts above 99 all show the same text.
            val displayText = if (alertCount > 99) "99+" else "$alertCount"
            val badgeRadius = 9f * dp
            // 0.68r along each axis puts the badge on the upper-right diagonal, at about 0.96r
            // from the centre.
            val bx = cx + r * 0.68f
            val by = cy - r * 0.68f
            canvas.drawCircle(bx, by, badgeRadius, badgePaint)
            canvas.drawCircle(bx, by, badgeRadius, badgeEdgePaint)
            val bounds = Rect()
            textPaint.getTextBounds(displayText, 0, displayText.length, bounds)
            // Moving the baseline down by half the text height centres the digits vertically on
            // the badge.
            canvas.drawText(displayText, bx, by + bounds.height() / 2f, textPaint)
        }
    }

    // ── Touch ────────────────────────────────────────────────────────────────

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false on DOWN means this view gets no further events of that gesture.
        val params = this.wmParams ?: return false
        return when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.rawX
                touchStartY = event.rawY
                paramStartX = params.x
                paramStartY = params.y
                paramStartW = params.width
                isDragging = false
                longPressed = false
                // This is removed on passing the slop, on UP and on CANCEL.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                // Cancelling a ValueAnimator still calls onAnimationEnd. A tuck cut short
                // therefore marks the bubble tucked, and the check below then untucks it.
                snapAnimator?.cancel()
                // If tucked, un-tuck first
                if (isTucked) {
                    wasJustUntucked = true
                    // UP then skips the tap for this gesture, unless a drag or long press
                    // intervenes.
                    untuck(params)
                }
                true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - touchStartX
                val dy = event.rawY - touchStartY
                // With 8dp at 2.625 density, either axis must move more than 21px.
                if (!isDragging && (kotlin.math.abs(dx) > TOUCH_SLOP * dp ||
                            kotlin.math.abs(dy) > TOUCH_SLOP * dp)) {
                    isDragging = true
                    removeCallbacks(longPress)
                    wasJustUntucked = false
                }
                if (isDragging) {
                    params.x = (paramStartX + dx).toInt()
                    params.y = (paramStartY + dy).toInt()
                    // Clamped so the full-size window stays on screen. A start from a tucked right
                    // x such as 1051 is pulled back to 1080 - 147 = 933.
                    params.x = params.x.coerceIn(0, screenWidth - bubbleSize)
                    params.y = params.y.coerceIn(0, resources.displayMetrics.heightPixels - bubbleSize)
                    // Failures such as the view no longer being attached are ignored, and the drag
                    // simply stops moving the window.
                    try { wm?.updateViewLayout(this, params) } catch (_: Exception) {}
                }
                true
            }

            MotionEvent.ACTION_UP -> {
                removeCallbacks(longPress)
                // Checked in order: long press first, then tap or untuck, then drag. So one UP
                // triggers at most one action.
                if (longPressed) {
                    // Long-press already handled; suppress the tap.
                    longPressed = false
                } else if (!isDragging) {
                    // Skip tap if this DOWN was to untuck
                    if (wasJustUntucked) {
                        wasJustUntucked = false
                    } else {
                        onTap?.invoke()
                    }
                } else {
                    // Dragged – snap to nearest edge
                    snapToEdge()
                }
                true
            }

            MotionEvent.ACTION_CANCEL -> {
                // The gesture is over without an UP, so a pending long-press must not fire.
                removeCallbacks(longPress)
                super.onTouchEvent(event)
            }

            else -> super.onTouchEvent(event)
        }
    }

    // ── Edge-tuck ────────────────────────────────────────────────────────────

    private fun untuck(params: WindowManager.LayoutParams) {
        // This happens at once without animation, and onDraw goes back to the centred full bubble.
        isTucked = false
        // Full width back
        if (tuckedSide == SIDE_LEFT) {
            params.x = 0
        } else {
            // Right side: the full-width window ends flush with the screen edge.
            params.x = screenWidth - bubbleSize
        }
        params.width = bubbleSize
        try { wm?.updateViewLayout(this, params) } catch (_: Exception) {}
        invalidate()
    }

    /** After drag ends: snap to the nearest side, tucking only if dropped in the edge zone. */
    private fun snapToEdge() {
        val params = this.wmParams ?: return
        val cx = params.x + bubbleSize / 2
        val screenMid = screenWidth / 2
        val goLeft = cx < screenMid

        tuckedSide = if (goLeft) SIDE_LEFT else SIDE_RIGHT

        // Only tuck if dropped in the edge zone (within 24dp of the edge)
        val tuckZonePx = (TUCK_THRESHOLD_DP * dp).toInt()
        // With a 63px zone (24dp at 2.625), a left drop tucks at x <= 63 and a right drop tucks at
        // x >= 1080 - 147 - 63 = 870.
        val inZone = if (goLeft) params.x <= tuckZonePx
        else params.x >= screenWidth - bubbleSize - tuckZonePx

        if (inZone) {
            val tuckedPx = (bubbleSize * VISIBLE_FRACTION).toInt()
            val targetX = if (goLeft) 0 else screenWidth - tuckedPx
            animateSnap(params, targetX, tuckedPx, tuck = true)
        } else {
            // Stay fully visible at the nearest side
            val targetX = if (goLeft) 0 else screenWidth - bubbleSize
            // Outside the zone, the bubble still moves to the nearer side, at full width.
            animateSnap(params, targetX, bubbleSize, tuck = false)
        }
    }

    private fun animateSnap(params: WindowManager.LayoutParams, targetX: Int, targetW: Int, tuck: Boolean) {
        snapAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 250L
            interpolator = DecelerateInterpolator()
        }
        // Start values are taken when the call is made, so a snap that interrupts another
        // continues from where that one stopped.
        val startX = params.x
        val startW = params.width
        animator.addUpdateListener { anim ->
            val f = anim.animatedValue as Float
            // x and width are interpolated together. For example, going from x=500,w=147 to
            // x=0,w=29 at f=0.5 gives x=250, w=88.
            params.x = (startX + ((targetX - startX) * f)).toInt()
            params.width = (startW + ((targetW - startW) * f)).toInt()
            try { wm?.updateViewLayout(this, params) } catch (_: Exception) {}
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // During the animation isTucked keeps its old value, so the circle is laid out for
                // the previous state.
                isTucked = tuck
                invalidate()
            }
        })
        animator.start()
        snapAnimator = animator
    }

    // ── Pulse ────────────────────────────────────────────────────────────────

    private fun startPulse() {
        // Makes repeated starts harmless.
        if (pulseAnimator != null) return
        val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1500L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
        anim.addUpdateListener {
            pulseFraction = it.animatedValue as Float
            invalidate()
        }
        anim.start()
        pulseAnimator = anim
    }

    private fun stopPulse() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        // Resetting the fraction hides the ring on the next draw; update's invalidate triggers
        // that draw.
        pulseFraction = 0f
    }

    companion object {
        private const val BUBBLE_SIZE_DP = 56
        private const val TOUCH_SLOP = 8 // dp – movement threshold to start drag
        private const val TUCK_THRESHOLD_DP = 24 // dp – zone at edge for auto-hide
        private const val SIDE_LEFT = 0
        private const val SIDE_RIGHT = 1
        private const val VISIBLE_FRACTION = 0.2f // fraction visible when tucked

        /** Map severity 0–5 to color. */
        fun severityToColor(severity: Int): Int {
            // Any value outside 0 to 5, including negatives, gets the else colour.
            return when (severity) {
                0 -> 0xFF1565C0.toInt()
                1 -> 0xFF16A34A.toInt()
                2 -> 0xFFCA8A04.toInt()
                3 -> 0xFFEA580C.toInt()
                4 -> 0xFFDC2626.toInt()
                5 -> 0xFF4A0000.toInt()
                else -> 0xFF757575.toInt()
            }
        }
    }
}
