package com.belrozo.videobox.view.ptvideo

import android.content.Context
import android.util.AttributeSet
import us.zoom.common.ps.render.view.ZmPSSingleRenderView
import us.zoom.proguard.GLViewArea
import us.zoom.proguard.RenderAspectMode
import us.zoom.proguard.ZmPSRenderUnit

/**
 * The camera preview: one render unit over the whole view, filling it or fitted into it.
 */
class ZmPtCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ZmPSSingleRenderView(context, attrs) {
    /**
     * Remembered so that a render unit attached later gets the same mode.
     */
    private var fitContent = false

    /** The preview for the display's rotation, fitted or filling. */
    fun setPreview(displayRotation: Int, fitContent: Boolean) {
        this.fitContent = fitContent
        // With no unit yet, the choice is only stored and is applied in onRenderUnitAttached.
        getRenderUnit()?.setAspectMode(if (fitContent) RenderAspectMode.FIT else RenderAspectMode.FILL)
    }

    override fun createRenderUnit(groupIndex: Int, width: Int, height: Int) = ZmPSRenderUnit(groupIndex, width, height)

    override fun createRenderUnitArea(area: GLViewArea) = area

    override fun onRenderUnitAttached(unit: ZmPSRenderUnit) {
        // Only FIT is applied here; otherwise a new unit keeps the mode it was created with.
        if (fitContent) unit.setAspectMode(RenderAspectMode.FIT)
    }
}
