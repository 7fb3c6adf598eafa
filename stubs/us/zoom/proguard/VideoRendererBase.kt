// Stand-in for the native GL video renderer of a render view: it is made for the view's surface
// and released with it; it draws nothing.
package us.zoom.proguard

import com.belrozo.videobox.view.video.VideoRenderer
import us.zoom.common.render.views.GLViewWrapper
import us.zoom.common.render.views.ZmAbsRenderView

open class VideoRendererBase(
    val renderView: ZmAbsRenderView, val glViewWrapper: GLViewWrapper, val type: VideoRenderer.Type, val number: Int,
) {
    var isReleased = false
        private set

    open fun release() {
        isReleased = true
    }
}

class PSVideoRenderer(renderView: ZmAbsRenderView, glViewWrapper: GLViewWrapper, type: VideoRenderer.Type, number: Int) :
    VideoRendererBase(renderView, glViewWrapper, type, number)
