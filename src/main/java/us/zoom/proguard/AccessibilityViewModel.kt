package us.zoom.proguard

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belrozo.videobox.VideoBoxApplication

/**
 * The dim-shared-video choice, kept in the app's settings.
 */
class AccessibilityViewModel : ViewModel() {
    @JvmField
    val dimScreenShareVideo = MutableLiveData<Boolean>()

    private val settings = VideoBoxApplication.getNonNullInstance()
        .getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE)

    fun loadDimScreenShareVideo() {
        dimScreenShareVideo.value = settings.getBoolean(KEY_DIM_SCREEN_SHARE_VIDEO, false)
    }

    fun setDimScreenShareVideo(needDim: Boolean) {
        settings.edit().putBoolean(KEY_DIM_SCREEN_SHARE_VIDEO, needDim).apply()
        dimScreenShareVideo.value = needDim
    }

    companion object {
        const val SETTINGS_NAME = "videobox_settings"
        private const val KEY_DIM_SCREEN_SHARE_VIDEO = "dim_screen_share_video"
    }
}
