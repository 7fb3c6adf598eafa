/*
 * A single object that is itself the messenger app interface. Each call asks the PTApp instance
 * again, so it returns null whenever the engine has no messenger or template at that moment.
 */
package us.zoom.proguard

import com.belrozo.videobox.ptapp.PTApp
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate
import com.belrozo.videobox.ptapp.mm.ZoomMessenger

/**
 * The one messenger instance of the app, over the engine.
 */
object ChatSessionProvider : IZoomMessengerApp {
    @JvmStatic
    fun getMessengerInst(): IZoomMessengerApp = this

    override fun getZoomMessenger(): ZoomMessenger? = PTApp.getInstance().getZoomMessenger()

    override fun getZoomMessageTemplate(): ZoomMessageTemplate? = PTApp.getInstance().getZoomMessageTemplate()
}
