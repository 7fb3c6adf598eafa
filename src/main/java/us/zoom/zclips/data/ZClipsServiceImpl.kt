package us.zoom.zclips.data

import us.zoom.common.ps.jnibridge.PSCallback
import us.zoom.common.ps.jnibridge.PSMgr
import com.belrozo.videobox.VideoBoxApplication
import us.zoom.proguard.CameraManager
import us.zoom.proguard.ProjectionManager
import us.zoom.proguard.RecordingUseCase
import us.zoom.proguard.RecordingUtils
import us.zoom.zclips.ui.ZClipsRecordingViewModel

/**
 * The clips module and the parts its screens are made of.
 */
class ZClipsServiceImpl private constructor() {
    class CleanupHelper internal constructor() {
        /** Leaves nothing capturing before the clips screen goes. */
        fun cleanup() {
            ProjectionManager.getInstance().setFrameCallback(null)
            ProjectionManager.getInstance().stopProjection()
        }
    }

    class ZClipsDiContainer internal constructor() {
        private val cleanupHelper = CleanupHelper()

        fun provideRecordingViewModel(): ZClipsRecordingViewModel {
            val app = VideoBoxApplication.getNonNullInstance()
            val psMgr = PSMgr.getInstance()
            val cameraManager = CameraManager(app)
            return ZClipsRecordingViewModel(app, psMgr, ProjectionManager.getInstance(), cameraManager,
                RecordingUtils(cameraManager), RecordingUseCase(psMgr), PSCallback.getInstance())
        }

        fun getCleanupHelper(): CleanupHelper = cleanupHelper
    }

    val zclipsDiContainer = ZClipsDiContainer()

    companion object {
        private val sharedInstance = ZClipsServiceImpl()

        @JvmStatic
        fun getInstance(): ZClipsServiceImpl = sharedInstance
    }
}
