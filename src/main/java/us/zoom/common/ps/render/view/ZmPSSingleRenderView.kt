/*
 * Hosts one PS render unit on a GL render view and ties its lifetime to GL surface callbacks. The
 * unit is created lazily the first time the surface becomes available, using subclass factories
 * for the unit and its drawing area. Later surface callbacks only resize it, and onRelease tears
 * it down so the next first-surface callback builds a fresh one. A separate lifecycle observer can
 * be bound to an owner; binding again replaces it, and detaching from the window removes it.
 */
package us.zoom.common.ps.render.view

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.belrozo.videobox.view.video.VideoRenderer
import us.zoom.common.render.views.GLViewWrapper
import us.zoom.common.render.views.ZmAbsRenderView
import us.zoom.proguard.GLViewArea
import us.zoom.proguard.PSVideoRenderer
import us.zoom.proguard.RenderAspectMode
import us.zoom.proguard.VideoRendererBase
import us.zoom.proguard.ZmPSRenderUnit

abstract class ZmPSSingleRenderView : ZmAbsRenderView {
    companion object {
        private const val TAG = "ZmPSRenderView"
    }

    private var lifecycleObserver: LifecycleEventObserver? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var renderUnit: ZmPSRenderUnit? = null

    @JvmOverloads
    public constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    fun getRenderUnit(): ZmPSRenderUnit? {
        return renderUnit
    }

    protected abstract fun createRenderUnit(groupIndex: Int, width: Int, height: Int): ZmPSRenderUnit

    protected open fun onRenderUnitAttached(unit: ZmPSRenderUnit) {
    }

    protected abstract fun createRenderUnitArea(area: GLViewArea): GLViewArea

    fun bindLifecycle(
        lifecycleOwner: LifecycleOwner,
        onLifecycleEvent: (source: LifecycleOwner, event: Lifecycle.Event) -> Unit
    ) {
        // Unregister the previous observer from the previous owner first, so rebinding never
        // leaves two observers forwarding events.
        lifecycleObserver?.let {
            this.lifecycleOwner?.lifecycle?.removeObserver(it)
        }
        this.lifecycleOwner = lifecycleOwner
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Passes the owner captured at bind time, not the callback's source argument.
                onLifecycleEvent(lifecycleOwner, event)
            }
        }
        lifecycleObserver = observer
        lifecycleOwner.lifecycle.addObserver(observer)
    }

    override fun createVideoRenderer(
        renderView: ZmAbsRenderView,
        glViewWrapper: GLViewWrapper,
        type: VideoRenderer.Type,
        number: Int
    ): VideoRendererBase {
        return PSVideoRenderer(renderView, glViewWrapper, type, number)
    }

    override fun onDetachedFromWindow() {
        // Clears both references so a detached view stops receiving events and no longer holds the
        // owner.
        lifecycleObserver?.let {
            lifecycleOwner?.lifecycle?.removeObserver(it)
        }
        lifecycleObserver = null
        lifecycleOwner = null
        super.onDetachedFromWindow()
    }

    override fun onRelease() {
        renderUnit?.release()
        renderUnit = null
    }

    override fun onGLSurfaceFirstAvaliable(width: Int, height: Int) {
        // A surface that becomes available again while a unit still exists is handled as a resize,
        // so each view has at most one unit until onRelease.
        if (renderUnit != null) {
            onGLViewSizeChanged(width, height)
            return
        }
        val unit = createRenderUnit(groupIndex, width, height)
        renderUnit = unit
        // Init runs before the aspect mode is set and before the subclass hook, so both work on an
        // initialized unit.
        unit.init(this, createRenderUnitArea(mGLViewArea), groupIndex, width, height)
        unit.setAspectMode(RenderAspectMode.getDefaultMode())
        onRenderUnitAttached(unit)
    }

    override fun onGLSurfaceSizeChanged(width: Int, height: Int) {
        renderUnit?.associatedSurfaceSizeChanged(width, height)
        renderUnit?.let {
            // The area is rebuilt from the view's current GL area after the unit has been told the
            // new surface size.
            val renderArea = getGLViewArea()
            it.updateRenderInfo(createRenderUnitArea(renderArea))
        }
    }
}
