/*
 * Frame metrics are copied into a FrameRecord and passed to onFrame, which adds them to the open
 * window's counters. closeWindow packs those counters into a FrameWindow, resets them and hands
 * the window to every listener. start hooks the lifecycle monitor. When an activity comes in
 * front, or the app goes to the background, the handler first detaches from the previous window,
 * and that also closes the current FrameWindow. The counters are shared by onFrame, endRun and
 * closeWindow.
 */
package us.zoom.apm.fps

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.FrameMetrics
import android.view.Window
import java.util.concurrent.CopyOnWriteArrayList
import us.zoom.apm.ZMActivityLifecycleMonitor
import us.zoom.proguard.ActivityLifecycleListener

/**
 * Gathers the frames drawn in the foreground activity's window into windows of reportIntervalMs
 * (a new page or going to the background closes one early), judges each frame, and hands each
 * window to the listeners.
 */
class ZMFpsHandler(private val config: FpsConfig) {

    /** A frame's state: at most one of SLOW, HITCH, FROZEN; the SLOW_ phases each on their own. */
    enum class JankState { NORMAL, SLOW, HITCH, FROZEN, SLOW_INPUT, SLOW_ANIM, SLOW_TRAVERSE, SLOW_DRAW }

    /**
     * Count and summed duration for one JankState; for the SLOW_ phase states the sum is that
     * phase's time, not the frame's total.
     */
    class JankStats {
        private var frameCount = 0
        private var durationNs = 0L
        fun frameCount(): Int = frameCount
        fun durationNs(): Long = durationNs

        internal fun add(durationNs: Long) {
            frameCount++
            this.durationNs += durationNs
        }
    }

    /** A run of janky frames one after the other. */
    class ContinuousJank(private val frameCount: Int, private val durationMs: Long) {
        fun frameCount(): Int = frameCount
        fun durationMs(): Long = durationMs
    }

    class FrameWindow internal constructor(
        private val page: String, private val startNs: Long, private val endNs: Long, private val frameCount: Int,
        private val jankStats: Map<JankState, JankStats>, private val continuousJanks: List<ContinuousJank>,
    ) {
        fun page(): String = page
        /** Start and end, in milliseconds of the frames' clock. */
        fun startTime(): Long = startNs / 1_000_000
        fun endTime(): Long = endNs / 1_000_000
        /**
         * The end is the latest intended vsync plus total duration; a window starting at 0 ms
         * whose last frame starts at 990 ms and takes 20 ms ends at 1010 ms.
         */
        fun durationNs(): Long = endNs - startNs
        fun frameCount(): Int = frameCount
        fun jankStats(): Map<JankState, JankStats> = jankStats
        fun continuousJanks(): List<ContinuousJank> = continuousJanks
    }

    private val listeners = CopyOnWriteArrayList<FpsListener>()
    private val handler = Handler(Looper.getMainLooper())
    private var page = ""
    private var startNs = 0L
    private var endNs = 0L
    private var frameCount = 0
    private var jankStats = HashMap<JankState, JankStats>()
    private val continuousJanks = ArrayList<ContinuousJank>()
    private var runFrames = 0
    private var runNs = 0L
    private var window: Window? = null

    private val metricsListener = Window.OnFrameMetricsAvailableListener { window, metrics, _ ->
        val record = FrameRecord.obtain()
        record.page = window.context.javaClass.simpleName
        record.intendedVsyncTime = metrics.getMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP)
        record.realVsyncTime = metrics.getMetric(FrameMetrics.VSYNC_TIMESTAMP)
        record.totalDuration = metrics.getMetric(FrameMetrics.TOTAL_DURATION)
        record.inputHandlingTime = metrics.getMetric(FrameMetrics.INPUT_HANDLING_DURATION)
        record.animationDuration = metrics.getMetric(FrameMetrics.ANIMATION_DURATION)
        record.layoutMeasureDuration = metrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION)
        record.drawDuration = metrics.getMetric(FrameMetrics.DRAW_DURATION)
        // The record is recycled right after this call, so onFrame must read it during the call
        // and keep no reference to it.
        onFrame(record)
        record.recycle()
    }

    fun addListener(listener: FpsListener) {
        listeners.addIfAbsent(listener)
    }

    /** Follows the foreground activity from now on. */
    fun start() {
        ZMActivityLifecycleMonitor.addListener(object : ActivityLifecycleListener {
            override fun onForeground(activity: Activity) {}

            override fun onActivityInFront(activity: Activity) {
                detach()
                window = activity.window.also { it.addOnFrameMetricsAvailableListener(metricsListener, handler) }
            }

            override fun onBackground() {
                detach()
            }
        })
    }

    private fun detach() {
        window?.removeOnFrameMetricsAvailableListener(metricsListener)
        window = null
        closeWindow()
    }

    fun onFrame(record: FrameRecord) {
        // A frame from another page, or one starting reportIntervalMs or later after the window's
        // first frame, closes the window before it is counted, so it opens the next window; at
        // 1000 ms, a frame at startNs plus 1 000 000 000 ns starts a new window.
        if (frameCount > 0 && (record.page != page || record.intendedVsyncTime - startNs >= config.reportIntervalMs() * 1_000_000)) {
            closeWindow()
        }
        if (frameCount == 0) {
            page = record.page
            startNs = record.intendedVsyncTime
        }
        frameCount++
        endNs = maxOf(endNs, record.intendedVsyncTime + record.totalDuration)
        val state = judge(record.totalDuration)
        if (state == JankState.NORMAL) {
            endRun()
        } else {
            jankStats.getOrPut(state) { JankStats() }.add(record.totalDuration)
            runFrames++
            runNs += record.totalDuration
        }
        // Each phase over half a frame interval is counted on its own, whatever the frame's state;
        // at 60 fps the limit is 8 333 333 ns.
        val phaseLimit = config.frameIntervalNs() / 2
        listOf(JankState.SLOW_INPUT to record.inputHandlingTime, JankState.SLOW_ANIM to record.animationDuration,
            JankState.SLOW_TRAVERSE to record.layoutMeasureDuration, JankState.SLOW_DRAW to record.drawDuration)
            .filter { it.second > phaseLimit }
            .forEach { (phase, duration) -> jankStats.getOrPut(phase) { JankStats() }.add(duration) }
    }

    /**
     * The thresholds are checked from largest to smallest, so each frame gets one state; at 60 fps
     * the interval is 16 666 666 ns, so 50 ms is SLOW (over 33 333 332 ns), 120 ms is HITCH (over
     * 99 999 996 ns) and 800 ms is FROZEN (over 700 ms).
     */
    private fun judge(durationNs: Long): JankState {
        val interval = config.frameIntervalNs()
        return when {
            durationNs > config.frozenMs * 1_000_000 -> JankState.FROZEN
            durationNs > interval * config.hitchIntervals -> JankState.HITCH
            durationNs > interval * config.slowIntervals -> JankState.SLOW
            else -> JankState.NORMAL
        }
    }

    /**
     * With the default of 3, a run of janky frames of 40, 50 and 45 ms is kept as 3 frames and 135
     * ms, and shorter runs are dropped; this is called on each NORMAL frame and on close, so a run
     * never spans two windows.
     */
    private fun endRun() {
        if (runFrames >= config.continuousJankFrames) {
            continuousJanks.add(ContinuousJank(runFrames, runNs / 1_000_000))
        }
        runFrames = 0
        runNs = 0
    }

    private fun closeWindow() {
        // A window with no frames, such as a second detach in a row, reports nothing.
        if (frameCount == 0) return
        endRun()
        // The finished window takes the current map and a copy of the run list; the map is then
        // replaced and the list cleared, so later frames cannot change what the listeners
        // received.
        val finished = FrameWindow(page, startNs, endNs, frameCount, jankStats, continuousJanks.toList())
        frameCount = 0
        endNs = 0
        jankStats = HashMap()
        continuousJanks.clear()
        listeners.forEach { it.onFrameRecord(finished) }
    }
}
