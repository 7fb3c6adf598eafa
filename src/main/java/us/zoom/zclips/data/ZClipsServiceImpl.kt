/*
 * A single shared service owns one container that makes the recording view model and the cleanup
 * for it. The container keeps a ViewModelStore of its own, so every call to
 * provideRecordingViewModel returns the same view model until cleanup clears the store; the next
 * call after that builds a fresh one. Cleanup stops screen projection before clearing, so nothing
 * keeps capturing once the view model is gone.
 */
package us.zoom.zclips.data

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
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
    class CleanupHelper internal constructor(private val viewModelStore: ViewModelStore) {
        /** Leaves nothing capturing before the clips screen goes, and ends its view model. */
        fun cleanup() {
            ProjectionManager.getInstance().setFrameCallback(null)
            ProjectionManager.getInstance().stopProjection()
            viewModelStore.clear()
        }
    }

    class ZClipsDiContainer internal constructor() {
        /** Holds the one recording view model that every clips activity is handed. */
        private val viewModelStore = ViewModelStore()
        private val cleanupHelper = CleanupHelper(viewModelStore)

        /**
         * The initializer runs only when the store holds no view model of this class; it wires the
         * model to the shared projection and PS singletons and to one new camera manager that the
         * recording utilities also use.
         */
        fun provideRecordingViewModel(): ZClipsRecordingViewModel = ViewModelProvider(viewModelStore, viewModelFactory {
            initializer {
                val app = VideoBoxApplication.getNonNullInstance()
                val psMgr = PSMgr.getInstance()
                val cameraManager = CameraManager(app)
                ZClipsRecordingViewModel(app, psMgr, ProjectionManager.getInstance(), cameraManager,
                    RecordingUtils(cameraManager), RecordingUseCase(psMgr), PSCallback.getInstance())
            }
        })[ZClipsRecordingViewModel::class.java]

        fun getCleanupHelper(): CleanupHelper = cleanupHelper
    }

    val zclipsDiContainer = ZClipsDiContainer()

    companion object {
        private val sharedInstance = ZClipsServiceImpl()

        @JvmStatic
        fun getInstance(): ZClipsServiceImpl = sharedInstance
    }
}
