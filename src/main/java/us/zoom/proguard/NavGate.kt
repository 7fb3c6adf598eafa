package us.zoom.proguard

import com.belrozo.videobox.VideoBoxApplication

/**
 * The app's switch for the subscription pages, kept in its settings.
 */
class NavGate private constructor() {
    private val settings get() = VideoBoxApplication.getSettings()

    var isEnabled: Boolean
        get() = settings.getBoolean(KEY_SUBSCRIPTION_PAGES, false)
        set(value) = settings.edit().putBoolean(KEY_SUBSCRIPTION_PAGES, value).apply()

    companion object {
        private const val KEY_SUBSCRIPTION_PAGES = "subscription_pages_enabled"

        @JvmStatic
        val instance = NavGate()
    }
}
