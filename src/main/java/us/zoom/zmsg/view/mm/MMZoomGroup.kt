package us.zoom.zmsg.view.mm

import com.belrozo.videobox.ptapp.mm.ZoomGroup
import us.zoom.proguard.IZoomMessengerApp

/**
 * What the chat list shows of a group: meeting chat (PMC), recurring or not, and encryption.
 */
class MMZoomGroup private constructor(private val group: ZoomGroup) {
    fun isPMCGroup(): Boolean = group.isPMC
    /**
     * The recurring flag counts only on a meeting chat; a group that is not PMC is never
     * recurring.
     */
    fun isPMCRecurring(): Boolean = group.isPMC && group.isPMCRecurring
    fun isE2E(): Boolean = group.isE2E

    companion object {
        @JvmStatic
        fun initWithZoomGroup(group: ZoomGroup, inst: IZoomMessengerApp): MMZoomGroup = MMZoomGroup(group)
    }
}
