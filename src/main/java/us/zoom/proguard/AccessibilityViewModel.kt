/*
 * Mirrors one boolean setting into LiveData: loading reads it into the LiveData, and setting
 * writes it and then publishes it.
 */
package us.zoom.proguard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belrozo.videobox.VideoBoxApplication

/**
 * The dim-shared-video choice, kept in the app's settings.
 */
class AccessibilityViewModel : ViewModel() {
    @JvmField
    val dimScreenShareVideo = MutableLiveData<Boolean>()

    private val settings = VideoBoxApplication.getSettings()

    fun loadDimScreenShareVideo() {
        // Until load or set is called, the LiveData holds no value; a setting never written reads
        // as false.
        dimScreenShareVideo.value = settings.getBoolean(KEY_DIM_SCREEN_SHARE_VIDEO, false)
    }

    fun setDimScreenShareVideo(needDim: Boolean) {
        settings.edit().putBoolean(KEY_DIM_SCREEN_SHARE_VIDEO, needDim).apply()
        // Assigning value here means the method must run on the main thread.
        dimScreenShareVideo.value = needDim
    }

    companion object {
        private const val KEY_DIM_SCREEN_SHARE_VIDEO = "dim_screen_share_video"
    }
}
