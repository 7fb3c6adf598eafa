package us.zoom.apm.fps

import android.app.Application
import com.belrozo.videobox.VideoBoxApplication
import us.zoom.proguard.ReportComponent

/**
 * The app's FPS monitor, on when its setting says so: the overlay and the JSON reports.
 */
object FpsMonitor {
    private const val KEY_ENABLED = "fps_monitor_enabled"
    private var handler: ZMFpsHandler? = null

    @JvmStatic
    fun startIfEnabled(app: Application) {
        val settings = VideoBoxApplication.getSettings()
        // A second call does nothing once a handler exists, so reporters and lifecycle hooks are
        // added only once. Later changes to the setting do not touch a running handler.
        if (handler != null || !settings.getBoolean(KEY_ENABLED, false)) return
        val config = FpsConfig()
        handler = ZMFpsHandler(config).apply {
            addListener(FpsDrawReporter(app, config))
            addListener(FpsJsonReporter(config, ReportComponent.APM_FPS))
            start()
        }
    }

    /** Turns the monitor on for this and later starts of the app. */
    @JvmStatic
    fun setEnabled(app: Application, enabled: Boolean) {
        // The write comes first so that startIfEnabled reads the new value.
        VideoBoxApplication.getSettings().edit().putBoolean(KEY_ENABLED, enabled).apply()
        startIfEnabled(app)
    }
}
