// Stand-in for the native messaging engine's entry point: hands out the messenger and the message
// template service, whose state comes from the "messenger" section of the engine data.
package com.belrozo.videobox.ptapp

import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate
import com.belrozo.videobox.ptapp.mm.ZoomMessenger
import org.json.JSONObject

class PTApp private constructor() {
    private var messenger: ZoomMessenger? = null
    private var template: ZoomMessageTemplate? = null

    init {
        load(EngineData.section("messenger"))
    }

    /** Starts the engine over again on the given state. */
    fun load(state: JSONObject) {
        val messenger = ZoomMessenger(state)
        this.messenger = messenger
        template = ZoomMessageTemplate(messenger)
    }

    fun getZoomMessenger(): ZoomMessenger? = messenger

    fun getZoomMessageTemplate(): ZoomMessageTemplate? = template

    companion object {
        private val sharedInstance by lazy { PTApp() }

        @JvmStatic
        fun getInstance(): PTApp = sharedInstance
    }
}
