package us.zoom.proguard

import android.app.Activity

/**
 * The app coming to the foreground (with the activity in front) and going to the background; and
 * each activity that comes in front.
 */
interface ActivityLifecycleListener {
    fun onForeground(activity: Activity)

    fun onBackground()

    /**
     * Has an empty default, so only listeners that care about each activity need to override it.
     */
    fun onActivityInFront(activity: Activity) {}
}
