/*
 * Support types for clip recording: the render area and aspect modes, listener interfaces, display
 * and intent helpers, camera switching, screen capture and thin wrappers over the recording
 * engine. CameraManager cycles through the device's camera ids and calls its listeners in three
 * phases around each switch. ProjectionManager is a lazily created single instance.
 * startProjection turns the permission result into a projection, mirrors the default display onto
 * an ImageReader and hands each new frame to the current frame callback. stopProjection releases
 * these in reverse order. RecordingUseCase and RecordingUtils pass calls straight on to PSMgr and
 * CameraManager.
 */
package us.zoom.proguard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.content.res.Configuration
import android.view.Display
import android.view.WindowManager
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import com.belrozo.videobox.VideoBoxApplication
import us.zoom.common.ps.jnibridge.PSMgr
import us.zoom.core.helper.ZMLog

/** A rectangle of a render view, in pixels. */
data class GLViewArea(val left: Int, val top: Int, val width: Int, val height: Int)

enum class RenderAspectMode {
    FIT, FILL;

    companion object {
        @JvmStatic
        fun getDefaultMode(): RenderAspectMode = FILL
    }
}

interface UploadListener {
    fun OnAsyncRecordingUploadFinished(reqId: Int, result: Int, second: Int)
}

interface ShareFrameCallback {
    /**
     * ProjectionManager passes the buffer of the first plane. The buffer belongs to an image that
     * is closed as soon as this call returns, so its contents must be used or copied within the
     * call.
     */
    fun onFrameData(width: Int, height: Int, rotation: Int, format: Int, data: ByteBuffer)
    /**
     * ProjectionManager calls this from the projection's onStop callback.
     */
    fun onShareStopRequested()
}

/**
 * CameraManager.switchCamera calls these in order: first before the switch, then with the newly
 * selected id, then after it.
 */
interface CameraSwitchListener {
    fun onBeforeSwitchCamera()
    fun onCameraSelected(cameraId: String)
    fun onCameraSwitched()
}

object DisplayUtil {
    /**
     * Anything other than landscape counts as portrait, including an undefined orientation.
     */
    @JvmStatic
    fun isPortraitMode(context: Context): Boolean =
        context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    /** The display's size in pixels. */
    @JvmStatic
    fun getDisplaySize(context: Context): Point? {
        // Uses the bounds of the current window, an API that needs Android 11. Returns null when
        // the window service is not available.
        val bounds = context.getSystemService(WindowManager::class.java)?.currentWindowMetrics?.bounds ?: return null
        return Point(bounds.width(), bounds.height())
    }
}

object IntentResolverUtils {
    /**
     * True when some activity would handle the intent, so starting it will not fail for lack of a
     * handler.
     */
    @JvmStatic
    fun canResolve(context: Context, intent: Intent): Boolean = context.packageManager.resolveActivity(intent, 0) != null
}

/**
 * The device's cameras: switching goes to the next one and tells the listeners.
 */
class CameraManager(private val context: Context) {
    /**
     * Copy-on-write, so a listener may add or remove itself during a callback without disturbing
     * the loop that is running.
     */
    private val listeners = CopyOnWriteArrayList<CameraSwitchListener>()
    /**
     * An index into the camera id list, not an id. It is kept from one switch to the next.
     */
    private var current = 0

    /**
     * The list is queried on each use, so a changed camera list is seen. It is empty when the
     * camera service is missing.
     */
    private fun cameraIds(): Array<String> =
        context.getSystemService(android.hardware.camera2.CameraManager::class.java)?.cameraIdList ?: emptyArray()

    fun isCameraSwitchable(): Boolean = cameraIds().size > 1

    fun addListener(listener: CameraSwitchListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: CameraSwitchListener) {
        listeners.remove(listener)
    }

    fun switchCamera() {
        val ids = cameraIds()
        // With fewer than two cameras the call returns early and no listener is called.
        if (ids.size < 2) return
        listeners.forEach { it.onBeforeSwitchCamera() }
        // Wraps around to the first camera: with 3 ids and current at 2, (2 + 1) % 3 = 0. If the
        // list has shrunk since the last switch, the modulo still keeps the index in range.
        current = (current + 1) % ids.size
        listeners.forEach { it.onCameraSelected(ids[current]) }
        listeners.forEach { it.onCameraSwitched() }
    }
}

/**
 * Screen capture through Android's MediaProjectionManager.
 */
class ProjectionManager private constructor() {
    private val manager get() =
        VideoBoxApplication.getNonNullInstance().getSystemService(MediaProjectionManager::class.java)
    private var projection: MediaProjection? = null
    private var frameCallback: ShareFrameCallback? = null
    private var imageReader: ImageReader? = null
    private var virtualDisplay: VirtualDisplay? = null

    fun getScreenCaptureIntent(): Intent = manager.createScreenCaptureIntent()

    fun setFrameCallback(callback: ShareFrameCallback?) {
        frameCallback = callback
    }

    fun startProjection(resultCode: Int, data: Intent?) {
        data ?: return
        // The field is assigned before the early returns below, so stopProjection can still stop a
        // projection whose setup ended part way.
        projection = manager.getMediaProjection(resultCode, data)
        val projection = projection ?: return
        // onStop goes to whichever frame callback is set at that moment, so setFrameCallback can
        // change the receiver during capture.
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                frameCallback?.onShareStopRequested()
            }
        }, null)
        // The screen is mirrored onto a reader of the display's size; each image is handed on.
        val app = VideoBoxApplication.getNonNullInstance()
        val display = app.getSystemService(DisplayManager::class.java).getDisplay(Display.DEFAULT_DISPLAY)
        val size = DisplayUtil.getDisplaySize(app) ?: return
        // Holds up to 2 images of 4 bytes per pixel. For example, a 1080 x 2400 window gives
        // frames of 1080 * 2400 * 4 = 10,368,000 bytes each.
        val reader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2)
        reader.setOnImageAvailableListener({
            // acquireLatestImage skips frames that queued up in the meantime. use closes the image
            // after the callback, which frees its slot for the next frame. The rotation is the
            // default display's, or 0 when that display is unavailable.
            it.acquireLatestImage()?.use { image ->
                frameCallback?.onFrameData(image.width, image.height, display?.rotation ?: 0, image.format, image.planes[0].buffer)
            }
        }, null)
        imageReader = reader
        // AUTO_MIRROR makes the virtual display show the main display's content. It draws at the
        // screen's density into the reader's surface.
        virtualDisplay = projection.createVirtualDisplay("clips-screen", size.x, size.y, app.resources.displayMetrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, null)
    }

    /**
     * The virtual display is released first, so nothing writes to the reader after it is closed,
     * and the projection is stopped last. Each field is set to null afterwards, so a second call
     * does nothing.
     */
    fun stopProjection() {
        virtualDisplay?.release()
        virtualDisplay = null
        imageReader?.close()
        imageReader = null
        projection?.stop()
        projection = null
    }

    companion object {
        /**
         * Created on the first getInstance call; Kotlin's lazy is synchronized by default, so only
         * one instance is ever made.
         */
        private val sharedInstance by lazy { ProjectionManager() }

        @JvmStatic
        fun getInstance(): ProjectionManager = sharedInstance
    }
}

/**
 * The clip recording, over the recording engine.
 */
class RecordingUseCase(private val psMgr: PSMgr) {
    /**
     * Each method passes its call straight to the engine object given at construction; this class
     * keeps no state of its own.
     */
    fun isRecordingStarted(): Boolean = psMgr.isStarted
    fun isRecordingPaused(): Boolean = psMgr.isPaused
    fun startRecording(audio: Boolean, video: Boolean) = psMgr.startRecording(audio, video)
    fun startScreenRecording(video: Boolean) = psMgr.startScreenRecording(video)
    fun pauseRecording() = psMgr.pauseRecording()
    fun resumeRecording() = psMgr.resumeRecording()
    fun stopRecording() = psMgr.stopRecording()
    fun endRecording(skipUpload: Boolean) = psMgr.endRecording(skipUpload)
    fun retryUpload() = psMgr.retryUpload()
    fun getUploadRequestId(): Int = psMgr.uploadRequestId
    fun enableVideo() = psMgr.enableVideo(true)
    fun disableVideo() = psMgr.enableVideo(false)
    fun openCamera(cameraId: String? = null) = psMgr.openCamera(cameraId)
    fun closeCamera() = psMgr.closeCamera()
}

/**
 * What the recording screen offers on this device, and the app around it.
 */
class RecordingUtils(private val cameraManager: CameraManager) {
    /** Screen capture needs Android 10 or later. */
    fun isScreenTabEnabled(): Boolean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q

    /** Going live needs a live-stream service, which this app does not have. */
    fun isGoLiveEnabled(): Boolean = false

    fun switchCamera() = cameraManager.switchCamera()

    /**
     * Ends this app's own process at once, so code after this call does not run.
     */
    fun killProcess() = android.os.Process.killProcess(android.os.Process.myPid())

    fun onUploadFinished() {
        ZMLog.i("RecordingUtils", "clip upload finished")
    }
}
