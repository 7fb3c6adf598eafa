/*
 * A SurfaceView that is its own holder callback and drives a subclass through the surface's life.
 * surfaceCreated builds a Camera-type renderer for groupIndex. The first surfaceChanged records
 * the size in mGLViewArea and calls onGLSurfaceFirstAvaliable, and later ones go through
 * onGLViewSizeChanged. surfaceDestroyed clears surfaceReady, releases the renderer and calls
 * onRelease, so a recreated surface again starts with onGLSurfaceFirstAvaliable.
 */
package us.zoom.common.render.views

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.belrozo.videobox.view.video.VideoRenderer
import us.zoom.proguard.GLViewArea
import us.zoom.proguard.VideoRendererBase

/** The view a renderer draws into. */
class GLViewWrapper(val view: ZmAbsRenderView)

/**
 * A render surface: a renderer is made when the surface is created; the first size is told as
 * the first available surface, later ones as size changes; the surface going away releases it.
 */
abstract class ZmAbsRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    SurfaceView(context, attrs, defStyle), SurfaceHolder.Callback {

    protected var groupIndex = 0
    protected var mGLViewArea = GLViewArea(0, 0, 0, 0)
    private var renderer: VideoRendererBase? = null
    private var surfaceReady = false

    init {
        holder.addCallback(this)
    }

    fun getGLViewArea(): GLViewArea = mGLViewArea

    protected abstract fun createVideoRenderer(
        renderView: ZmAbsRenderView, glViewWrapper: GLViewWrapper, type: VideoRenderer.Type, number: Int,
    ): VideoRendererBase

    protected abstract fun onGLSurfaceFirstAvaliable(width: Int, height: Int)

    protected abstract fun onGLSurfaceSizeChanged(width: Int, height: Int)

    protected abstract fun onRelease()

    /**
     * The area is stored before the subclass is told, so getGLViewArea already returns the new
     * size inside onGLSurfaceSizeChanged.
     */
    protected fun onGLViewSizeChanged(width: Int, height: Int) {
        mGLViewArea = GLViewArea(0, 0, width, height)
        onGLSurfaceSizeChanged(width, height)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // groupIndex is read only here, so a change takes effect when the surface is next created.
        renderer = createVideoRenderer(this, GLViewWrapper(this), VideoRenderer.Type.Camera, groupIndex)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (surfaceReady) {
            onGLViewSizeChanged(width, height)
        } else {
            surfaceReady = true
            mGLViewArea = GLViewArea(0, 0, width, height)
            onGLSurfaceFirstAvaliable(width, height)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        renderer?.release()
        renderer = null
        onRelease()
    }
}
