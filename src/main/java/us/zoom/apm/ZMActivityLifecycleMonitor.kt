/*
 * Tracks whether the app is in the foreground, using activity callbacks once init registers it
 * with the Application. A count of started activities goes up on each start and down on each stop;
 * when it reaches zero, the app is marked as in the background and listeners get onBackground.
 * Every resume reports the activity in front, and the first resume after the background state also
 * reports onForeground.
 */
package us.zoom.apm

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList
import us.zoom.proguard.ActivityLifecycleListener

/**
 * Tells its listeners when the app comes to the foreground and goes to the background (no
 * activity started any more), and which activity is in front.
 */
object ZMActivityLifecycleMonitor : Application.ActivityLifecycleCallbacks {
    private val listeners = CopyOnWriteArrayList<ActivityLifecycleListener>()
    private var started = 0
    /**
     * Starts true so the first resume after launch counts as coming to the foreground.
     */
    private var inBackground = true

    @JvmStatic
    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun addListener(listener: ActivityLifecycleListener) {
        listeners.addIfAbsent(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityResumed(activity: Activity) {
        listeners.forEach { it.onActivityInFront(activity) }
        if (inBackground) {
            inBackground = false
            listeners.forEach { it.onForeground(activity) }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Moving from one activity to another starts the new one before the old one stops, so the
        // count stays above zero and no background event fires.
        started--
        if (started == 0) {
            inBackground = true
            listeners.forEach { it.onBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
