/*
 * Stores the outcome of device management under two setting keys and reads it back; settings are
 * fetched on each access through the getter.
 */
package us.zoom.module.api.zmail

import com.belrozo.videobox.VideoBoxApplication

/**
 * The app's mail module: keeps how the encryption device management ended in the app's settings.
 */
class ZMailService : IZMailService {
    private val settings
        get() = VideoBoxApplication.getSettings()

    override fun onInitDeviceManagementFinished(success: Boolean, status: FirstStatus) {
        // apply writes to disk in the background, but reads through the same preferences see the
        // new values at once.
        settings.edit().putBoolean(KEY_FINISHED, success).putString(KEY_STATUS, status.name).apply()
    }

    fun isDeviceManagementFinished(): Boolean = settings.getBoolean(KEY_FINISHED, false)

    /**
     * With nothing stored, UNKNOWN is returned.
     */
    fun getFirstStatus(): FirstStatus = FirstStatus.valueOf(settings.getString(KEY_STATUS, FirstStatus.UNKNOWN.name)!!)

    companion object {
        private const val KEY_FINISHED = "mail_device_management_finished"
        private const val KEY_STATUS = "mail_first_status"
    }
}
