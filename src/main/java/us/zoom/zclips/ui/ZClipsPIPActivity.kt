package us.zoom.zclips.ui

import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import us.zoom.uicommon.activity.ZMActivity

/**
 * A clips screen that can shrink to picture-in-picture.
 */
open class ZClipsPIPActivity : ZMActivity() {
    /** Whether a touch outside the window may close it. */
    protected fun disableFinishActivityByGesture(disable: Boolean) {
        // Inverted: passing true stops a touch outside from finishing the activity.
        setFinishOnTouchOutside(!disable)
    }

    /** Enters picture-in-picture where the device offers it. */
    protected fun enterPipMode(): Boolean {
        // Without the feature this returns false and never calls enterPictureInPictureMode.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) return false
        return enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    }
}
