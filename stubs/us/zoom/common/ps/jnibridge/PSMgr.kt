// Stand-in for the native clip recording and upload engine: it records (camera or screen),
// pauses, resumes and ends a clip, uploads it and reports the upload through PSCallback. Upload
// outcomes come from the "clips" section of the engine data ({"uploads":[{"result":3,"code":2002}]}),
// then succeed.
package us.zoom.common.ps.jnibridge

import android.os.Handler
import android.os.Looper
import com.belrozo.videobox.ptapp.EngineData
import java.nio.ByteBuffer
import org.json.JSONObject

class PSMgr private constructor() {
    /** The screen share input of a screen recording. */
    class ShareMgr internal constructor() {
        var framesFed = 0
            private set

        fun nativeFeedShareFrameData(width: Int, height: Int, rotation: Int, data: ByteBuffer) {
            framesFed++
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val uploads = ArrayDeque<Pair<Int, Int>>()
    private var shareMgr: ShareMgr? = null
    private var nextRequestId = 1
    var isStarted = false
        private set
    var isPaused = false
        private set
    var isVideoOn = true
        private set
    var cameraId: String? = null
        private set
    var uploadRequestId = 0
        private set
    var isShutdown = false
        private set

    init {
        load(EngineData.section("clips"))
    }

    fun load(state: JSONObject) {
        uploads.clear()
        val list = state.optJSONArray("uploads")
        for (i in 0 until (list?.length() ?: 0)) {
            val upload = list!!.getJSONObject(i)
            uploads.add(upload.getInt("result") to upload.getInt("code"))
        }
    }

    fun getShareMgr(): ShareMgr? = shareMgr

    fun startRecording(audio: Boolean, video: Boolean) {
        isStarted = true
        isPaused = false
        isVideoOn = video
    }

    fun startScreenRecording(video: Boolean) {
        startRecording(true, video)
        shareMgr = ShareMgr()
    }

    fun pauseRecording() {
        if (isStarted) isPaused = true
    }

    fun resumeRecording() {
        if (isStarted) isPaused = false
    }

    /** Stops capturing; the clip stays until it is ended. */
    fun stopRecording() {
        isPaused = true
        shareMgr = null
    }

    /** Ends the clip; unless skipped, it is uploaded and the result reported later. */
    fun endRecording(skipUpload: Boolean) {
        val wasStarted = isStarted
        isStarted = false
        isPaused = false
        shareMgr = null
        if (wasStarted && !skipUpload) upload()
    }

    fun retryUpload() = upload()

    fun enableVideo(enable: Boolean) {
        isVideoOn = enable
    }

    fun openCamera(id: String?) {
        cameraId = id ?: cameraId ?: "0"
    }

    fun closeCamera() {
        cameraId = null
    }

    fun shutdown() {
        isShutdown = true
    }

    private fun upload() {
        uploadRequestId = nextRequestId++
        val requestId = uploadRequestId
        val (result, code) = uploads.removeFirstOrNull() ?: (UPLOAD_DONE to 0)
        handler.post { PSCallback.getInstance().onAsyncRecordingUploadFinished(requestId, result, code) }
    }

    companion object {
        private const val UPLOAD_DONE = 1
        private val sharedInstance by lazy { PSMgr() }

        @JvmStatic
        fun getInstance(): PSMgr = sharedInstance
    }
}
