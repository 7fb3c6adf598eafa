/*
 * Small helpers around activities and strings. OverlayPermissionHelper is a single shared instance
 * that keeps a once-only flag in the application's settings. ActivityLauncher starts an activity
 * for a result without throwing when no app can handle the intent. The other objects are one-line
 * wrappers for the package name, string concatenation and string building.
 */
package us.zoom.proguard

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.belrozo.videobox.VideoBoxApplication

/**
 * Whether the app sends the user to the overlay permission settings; it does so once.
 */
class OverlayPermissionHelper private constructor() {
    private val settings
        get() = VideoBoxApplication.getSettings()

    /**
     * True until apply has stored the flag. After one apply, every later call on any instance
     * reads false, because the flag lives in the shared settings and not in the object.
     */
    fun isEnabled(): Boolean = !settings.getBoolean(KEY_ASKED, false)

    fun apply(activity: Activity) {
        settings.edit().putBoolean(KEY_ASKED, true).apply()
    }

    companion object {
        private const val KEY_ASKED = "overlay_permission_asked"
        private val sharedInstance = OverlayPermissionHelper()

        @JvmStatic
        fun getInstance(): OverlayPermissionHelper = sharedInstance
    }
}

object ActivityLauncher {
    /** Whether an activity was there to start. */
    @JvmStatic
    fun startActivityForResult(activity: Activity, intent: Intent, requestCode: Int): Boolean = try {
        activity.startActivityForResult(intent, requestCode)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

object PackageNames {
    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName
}

object TextUtil {
    @JvmStatic
    fun concat(text: String, value: Any?): String = text + value
}

object StringBuilderFactory {
    @JvmStatic
    fun create(start: String): StringBuilder = StringBuilder(start)
}

object ToStringHelper {
    @JvmStatic
    fun finish(builder: StringBuilder, value: Long, end: Char): String = builder.append(value).append(end).toString()
}
