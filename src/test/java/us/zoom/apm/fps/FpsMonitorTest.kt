/*
 * Drives the frame monitor with made-up frame metrics and checks the windows it closes, the
 * reports it uploads and the floating FPS overlay. frames reports one frame per given draw time
 * and moves a nanosecond clock forward; adding 1000 ms to the clock before the next frame closes
 * the current window. reports reads what ReportUploader has collected, and overlay finds the
 * overlay among the window manager's root views. The single test goes through the overlay
 * permission, a smooth window, a slow one, a janky one, an idle period, a second activity, and
 * then removal of the overlay.
 */
package us.zoom.apm.fps

import android.app.Application
import android.view.FrameMetrics
import android.view.View
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.FrameMetricsBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import us.zoom.proguard.ReportUploader
import us.zoom.uicommon.activity.ZMActivity

@RunWith(RobolectricTestRunner::class)
class FpsMonitorTest {
    /**
     * Nanoseconds per millisecond, the unit of the frame metrics.
     */
    private val ms = 1_000_000L
    /**
     * Starts at 1,000,000 ms, in nanoseconds; frames moves it forward and never back.
     */
    private var clock = 1_000_000 * ms

    private fun overlay(): ZMFloatFpsView? {
        // WindowManagerGlobal is reached by reflection to list every root view, which is where the
        // overlay window lives.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val names = global.javaClass.getMethod("getViewRootNames").invoke(global) as Array<*>
        return names.map { global.javaClass.getMethod("getRootView", String::class.java).invoke(global, it) as View }
            .filterIsInstance<ZMFloatFpsView>().firstOrNull()
    }

    /** Frames every 16 ms; each draws for the given time (0 or slower than two frame intervals). */
    private fun android.app.Activity.frames(vararg drawMs: Long) {
        for (draw in drawMs) {
            val metrics = FrameMetricsBuilder().setMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP, clock)
                .setMetric(FrameMetrics.DRAW_DURATION, draw * ms).setMetric(FrameMetrics.LAYOUT_MEASURE_DURATION, 4 * ms).build()
            shadowOf(window).reportOnFrameMetricsAvailable(metrics)
            // The next frame starts 16 ms later or after this one's draw plus 4 ms layout; a 40 ms
            // draw moves the clock 44 ms.
            clock += maxOf(16, draw + 4) * ms
        }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Each uploaded string is parsed, and only its "content" object is kept.
     */
    private fun reports() = ReportUploader.uploaded.map { JSONObject(it).getJSONObject("content") }

    @Test
    fun framesBecomeWindowsReportsAndTheOverlay() {
        FpsMonitor.setEnabled(ApplicationProvider.getApplicationContext<Application>(), true)
        val denied = Robolectric.buildActivity(ZMActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        // Without the overlay permission no overlay is added.
        assertNull(overlay())
        denied.pause().stop()
        ShadowLooper.idleMainLooper()
        ShadowSettings.setCanDrawOverlays(true)
        val controller = Robolectric.buildActivity(ZMActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        val view = overlay()!!
        val activity = controller.get()

        // The 62 frames span 992 ms and close no window, so the overlay has no text yet.
        activity.frames(*LongArray(62) { 0 })
        assertEquals("", view.curFpsText.text)
        // Jumping a second puts the next frame past the window, which closes with 63 frames, shown
        // in green and with no report.
        clock += 1000 * ms
        activity.frames(0)
        assertEquals(emptyList<JSONObject>(), reports())
        assertEquals("63 FPS", view.curFpsText.text)
        assertEquals(activity.getColor(android.R.color.holo_green_light), view.curFpsText.currentTextColor)

        // Every third frame (indices 0, 3 … 27) draws 40 ms; 10 slow frames out of 31, counting
        // the closing frame, give 0.32258064.
        activity.frames(*LongArray(30) { if (it % 3 == 0) 40 else 0 })
        clock += 1000 * ms
        activity.frames(0)
        val report = reports().single()
        assertEquals("ZMActivity", report.getString("page"))
        assertEquals("[\"SLOW[Frame]: 0.32258064\"]", report.getJSONArray("issues").toString())
        assertEquals("[\"SLOW_DRAW[Frame]: 0.32258064\"]", report.getJSONArray("details").toString())
        assertEquals(activity.getColor(android.R.color.holo_orange_light), view.curFpsText.currentTextColor)

        // Eight 120 ms frames out of 9 give the ContinousJank ratio 0.8888889, along with a HITCH
        // issue and a darker orange.
        activity.frames(*LongArray(8) { 120 })
        clock += 1000 * ms
        activity.frames(0)
        val issues = reports().last().getJSONArray("issues").toString()
        assertTrue(issues, issues.contains("HITCH[Frame]") && issues.contains("ContinousJank[Frame]: 0.8888889"))
        assertEquals(activity.getColor(android.R.color.holo_orange_dark), view.curFpsText.currentTextColor)

        // With 1100 ms of looper time and no frames, the overlay falls back to "60 FPS".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("60 FPS", view.curFpsText.text)

        val otherController = Robolectric.buildActivity(com.belrozo.videobox.SimpleActivity::class.java).setup()
        val other = otherController.get()
        repeat(2) {
            other.frames(*LongArray(20) { 0 })
            clock += 1000 * ms
        }
        other.frames(0)
        // After two more windows from the second activity, the average text equals the current
        // text.
        assertEquals(view.curFpsText.text, view.avgFpsText.text)

        controller.pause().stop()
        // The overlay stays while another monitored activity is still started, and goes once the
        // last one stops and the looper runs.
        assertTrue(overlay() != null)
        otherController.pause().stop()
        ShadowLooper.idleMainLooper()
        assertNull(overlay())
    }
}
