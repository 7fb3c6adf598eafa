// Stand-in for the native GL render unit of a clip preview: it keeps what the view tells it (its
// area, surface size and aspect mode) and draws nothing.
package us.zoom.proguard

import us.zoom.common.render.views.ZmAbsRenderView

class ZmPSRenderUnit(val groupIndex: Int, var width: Int, var height: Int) {
    var view: ZmAbsRenderView? = null
        private set
    var area: GLViewArea? = null
        private set
    var aspectMode: RenderAspectMode? = null
        private set
    var isReleased = false
        private set

    fun init(view: ZmAbsRenderView, area: GLViewArea, groupIndex: Int, width: Int, height: Int) {
        this.view = view
        this.area = area
        this.width = width
        this.height = height
    }

    fun setAspectMode(mode: RenderAspectMode) {
        aspectMode = mode
    }

    fun associatedSurfaceSizeChanged(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun updateRenderInfo(area: GLViewArea) {
        this.area = area
    }

    fun release() {
        isReleased = true
        view = null
    }
}
