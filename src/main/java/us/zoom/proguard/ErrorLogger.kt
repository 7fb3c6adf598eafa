/*
 * Writes error messages to the app log under one tag.
 */
package us.zoom.proguard

import us.zoom.core.helper.ZMLog

object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun log(message: String) {
        ZMLog.e(TAG, message)
    }
}
