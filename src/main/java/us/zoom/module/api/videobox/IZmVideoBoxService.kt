package us.zoom.module.api.videobox

import android.app.Activity

/** The video box module: actions other modules ask of it. */
interface IZmVideoBoxService {
    fun doAction(action: Int, activity: Activity)
}

/**
 * The app's video box: action 2 puts the app behind, so the user is back where they came from
 * while the clip keeps recording.
 */
class ZmVideoBoxService : IZmVideoBoxService {
    override fun doAction(action: Int, activity: Activity) {
        // Any other action is ignored. moveTaskToBack(true) moves the whole task back, even when
        // this activity is not its root.
        if (action == ACTION_OPEN_VIDEO_BOX) activity.moveTaskToBack(true)
    }

    companion object {
        const val ACTION_OPEN_VIDEO_BOX = 2
    }
}
