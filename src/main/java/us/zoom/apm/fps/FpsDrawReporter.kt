/*
 * Shows a draggable floating overlay on top of the app with the current and running average frame
 * rate, each colored by how janky it is. Each frame window arrives in onFrameRecord, which
 * classifies it against the config's frozen, hitch and slow thresholds and keeps frame and time
 * totals for the current page. All view changes are posted to a main-looper handler. A lifecycle
 * listener adds the overlay when an activity comes to the foreground and removes it on background,
 * asking for overlay permission first when it is missing. An idle runnable, re-armed on every
 * window, resets the text to the configured maximum once frames stop arriving.
 */
package us.zoom.apm.fps

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import us.zoom.apm.ZMActivityLifecycleMonitor
import us.zoom.core.helper.ZMLog
import us.zoom.libtools.utils.ZmOsUtils
import us.zoom.proguard.ActivityLauncher
import us.zoom.proguard.ActivityLifecycleListener
import us.zoom.proguard.OverlayPermissionHelper
import us.zoom.proguard.PackageNames
import us.zoom.proguard.TextUtil
import us.zoom.proguard.ToastUtil

/**
 * Constructing it builds and positions the overlay window and registers the lifecycle listener.
 * The view is not added until an activity comes to the foreground.
 */
open class FpsDrawReporter(val context: Context, val config: FpsConfig) : FpsListener {

    companion object {
        private const val TAG = "ZMFpsDrawReporter"
    }

    /**
     * These four colors are ordered from normal through slow and hitch to frozen. Both the
     * per-window jank state and the average-fps bands map onto them.
     */
    private val colorNormal: Int = context.resources.getColor(android.R.color.holo_green_light)
    private val colorSlow: Int = context.resources.getColor(android.R.color.holo_orange_light)
    private val colorHitch: Int = context.resources.getColor(android.R.color.holo_orange_dark)
    private val colorFrozen: Int = context.resources.getColor(android.R.color.holo_red_light)
    private val fpsView = ZMFloatFpsView(context)
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * One shared params object is used by setupWindow, the drag listener and show, so a drag moves
     * the same window that was added.
     */
    private val layoutParams = WindowManager.LayoutParams()
    private var windowManager: WindowManager =
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Holds the page of the last window seen. It starts empty, so the first window with a
     * non-empty page counts as a page change and clears the totals.
     */
    private var currentPage: String = ""
    private var totalFrames = 0
    private var totalTimeMs = 0L

    private val updater = FpsTextUpdater()

    init {
        setupWindow()
    }

    private fun setupWindow() {
        val metrics = android.util.DisplayMetrics()
        windowManager.defaultDisplay?.getMetrics(metrics)
        // TYPE_APPLICATION_OVERLAY is required from Android O onward; earlier releases use
        // TYPE_PHONE.
        layoutParams.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // Places the overlay two view widths in from the right edge, using the width already set
        // on the view's own layout params. For example, a 1080-pixel screen and a 100-pixel view
        // give x = 880.
        layoutParams.x = metrics.widthPixels - (fpsView.layoutParams.width * 2)
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.format = PixelFormat.TRANSPARENT
        layoutParams.gravity = Gravity.START or Gravity.TOP
        // The window is neither focusable nor touch-modal, so keys and touches outside the small
        // overlay still reach the app beneath it.
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        // Drag the overlay around, damped to a third of the finger movement.
        fpsView.setOnTouchListener(object : View.OnTouchListener {
            private var downX = 0f
            private var downY = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                        downY = event.y
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // downX stays fixed for the whole drag, so each move event adds a third of
                        // the finger's current offset from the down point. For example, a finger
                        // 30 pixels right of it shifts x by 10.
                        layoutParams.x += ((event.x - downX) / 3).toInt()
                        layoutParams.y += ((event.y - downY) / 3).toInt()
                        windowManager.updateViewLayout(fpsView, layoutParams)
                    }
                }
                // Returning true consumes every event, so the rest of the gesture keeps arriving
                // here.
                return true
            }
        })
        ZMActivityLifecycleMonitor.addListener(object : ActivityLifecycleListener {
            override fun onForeground(activity: Activity) {
                // When overlay permission is missing, the permission helper runs if it is enabled.
                // A toast is then shown, the system overlay settings screen for this package is
                // launched, and the launch result is logged.
                if (ZmOsUtils.isAtLeastN()
                    && !Settings.canDrawOverlays(activity)
                ) {
                    val permissionHelper = OverlayPermissionHelper.getInstance()
                    if (permissionHelper.isEnabled()) {
                        permissionHelper.apply(activity)
                    }
                    ToastUtil.showToast("Need overlay permission to show fps",
                        Toast.LENGTH_LONG)
                    ZMLog.i(
                        TAG,
                        TextUtil.concat("request overlay draw permission: ",
                            ActivityLauncher.startActivityForResult(activity,
                                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + PackageNames.getPackageName(activity))),
                                Short.Companion.MAX_VALUE.toInt())
                        )
                    )
                    // Without the permission the overlay can't be added; it shows on a later
                    // return to the foreground once the permission is granted.
                    return
                }
                // show posts again itself, so the view is added two main-loop turns after this
                // call.
                handler.post { show() }
            }

            override fun onBackground() {
                handler.post { hide() }
            }
        })
    }

    fun show() {
        handler.post { windowManager.addView(fpsView, layoutParams) }
    }

    fun hide() {
        // Only an overlay that was added has a parent to remove it from.
        handler.post { if (fpsView.parent != null) windowManager.removeView(fpsView) }
    }

    /**
     * Checks frozen, then hitch, then slow, and returns the first state that passes its
     * thresholds, so the most severe matching state wins. When none match, it returns NORMAL.
     */
    private fun classifyJank(record: ZMFpsHandler.FrameWindow): ZMFpsHandler.JankState {
        for ((state, countThreshold, durThreshold) in arrayOf(
            Triple(
                ZMFpsHandler.JankState.FROZEN,
                config.frozenFrameRatio(),
                config.frozenTimeRatio()),
            Triple(
                ZMFpsHandler.JankState.HITCH,
                config.hitchFrameRatio(),
                config.hitchTimeRatio()),
            Triple(
                ZMFpsHandler.JankState.SLOW,
                config.slowFrameRatio(),
                config.slowTimeRatio())
        )) {
            if (isJanky(record, state, countThreshold, durThreshold)) {
                return state
            }
        }
        return ZMFpsHandler.JankState.NORMAL
    }

    override fun onFrameRecord(record: ZMFpsHandler.FrameWindow) {
        // Windows arriving while the overlay is detached are dropped entirely, so they never enter
        // the averages.
        if (!fpsView.isAttachedToWindow) return
        val durationMs = record.durationNs() / 1000000
        // Integer division truncates the result. For example, 58 frames over 1,000,000,000 ns give
        // 1000 ms and 58 FPS.
        val fps = record.frameCount() * 1000L / durationMs
        val state = classifyJank(record)

        val currentColor: Int = when (state) {
            ZMFpsHandler.JankState.SLOW -> colorSlow
            ZMFpsHandler.JankState.HITCH -> colorHitch
            ZMFpsHandler.JankState.FROZEN -> colorFrozen
            else -> colorNormal
        }

        // A new page restarts the totals before this window is counted.
        scheduleUpdate(record)
        totalFrames += record.frameCount()
        totalTimeMs += durationMs
        // This averages all windows since the last page change. For example, windows of 58 frames
        // in 1000 ms and 20 frames in 1000 ms give 78000 / 2000 = 39, which falls in the slow
        // band.
        val avgFps = totalFrames * 1000L / totalTimeMs
        val avgColor: Int = when {
            avgFps < 10 -> colorFrozen
            avgFps < 24 -> colorHitch
            avgFps < 45 -> colorSlow
            else -> colorNormal
        }

        // Values are computed on the caller's thread; only the text and color changes are posted.
        handler.post {
            fpsView.curFpsText.text = String.format("%d FPS", fps)
            fpsView.curFpsText.setTextColor(currentColor)
            fpsView.avgFpsText.text = String.format("%d FPS", avgFps)
            fpsView.avgFpsText.setTextColor(avgColor)
        }
    }

    // Restarts the averages on a page change and re-arms the idle display reset.
    private fun scheduleUpdate(record: ZMFpsHandler.FrameWindow) {
        // On a page change, the idle reset also clears the average text. Otherwise only the
        // current text is reset, and because the flag is overwritten by each window, only the
        // latest window decides.
        if (currentPage != record.page()) {
            currentPage = record.page()
            totalFrames = 0
            totalTimeMs = 0L
            updater.showAverage = true
        } else {
            updater.showAverage = false
        }

        // Removing before posting keeps at most one updater pending. It fires only if no window
        // arrives within the report interval plus 50 ms, e.g. 1050 ms for a 1000 ms interval.
        handler.removeCallbacks(updater)
        handler.postDelayed(updater, config.reportIntervalMs() + 50)
    }

    private fun isJanky(
        record: ZMFpsHandler.FrameWindow,
        state: ZMFpsHandler.JankState,
        countThreshold: Float,
        durThreshold: Float,
    ): Boolean {
        // Compares the state's share of frames or of duration against the matching threshold,
        // depending on useFrameCount. A state missing from jankStats never matches. For example, 6
        // frozen frames out of 60 give 0.1, which is janky only when the threshold is below 0.1.
        return if (config.useFrameCount()) {
            val jankStats = record.jankStats()[state]
            jankStats != null && jankStats.frameCount().toFloat() / record.frameCount() > countThreshold
        } else {
            val jankStats = record.jankStats()[state]
            jankStats != null && jankStats.durationNs().toFloat() / record.durationNs() > durThreshold
        }
    }

    // Shows the configured FPS value when no new frame data arrived in time.
    private inner class FpsTextUpdater : Runnable {
        var showAverage = false

        /**
         * Runs on the main handler and writes config.maxFps in the normal color.
         */
        override fun run() {
            if (showAverage) {
                fpsView.avgFpsText.text = String.format("%d FPS", config.maxFps())
                fpsView.avgFpsText.setTextColor(colorNormal)
            }
            fpsView.curFpsText.text = String.format("%d FPS", config.maxFps())
            fpsView.curFpsText.setTextColor(colorNormal)
        }
    }
}
