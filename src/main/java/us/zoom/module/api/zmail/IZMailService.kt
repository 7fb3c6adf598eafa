package us.zoom.module.api.zmail

/** Whether the user's first device is set up for encrypted mail. */
enum class FirstStatus {
    UNKNOWN, YES, NO
}

/**
 * The mail module, told when the encryption device management it waits for is done.
 */
interface IZMailService {
    /**
     * success is false when the device management failed. status is passed either way.
     */
    fun onInitDeviceManagementFinished(success: Boolean, status: FirstStatus)
}
