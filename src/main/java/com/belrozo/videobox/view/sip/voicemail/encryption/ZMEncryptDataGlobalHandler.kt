package com.belrozo.videobox.view.sip.voicemail.encryption

import com.belrozo.videobox.ptapp.ZmPTApp
import java.util.concurrent.CopyOnWriteArrayList
import us.zoom.proguard.DeviceInfo

/**
 * What the encryption pages share: finish events to every open page, this device, and the
 * app-wide flags.
 */
object ZMEncryptDataGlobalHandler {
    interface GlobalFinishListener {
        fun onGlobalFinishEvent(eventType: GlobalFinishEventType)
    }

    /**
     * Copy-on-write, so a page may remove itself while a finish event is handed on.
     */
    private val listeners = CopyOnWriteArrayList<GlobalFinishListener>()

    /** This device as the key backup service last told of it. */
    var currentDevice: DeviceInfo? = null

    /**
     * These flags live only in memory and start as false in every new process.
     */
    var isDeviceProvisioned = false
        private set

    var isUpdateDialogActive = false
        private set

    fun addListener(listener: GlobalFinishListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: GlobalFinishListener) {
        listeners.remove(listener)
    }

    fun sendFinishEvent(type: GlobalFinishEventType) {
        // Called synchronously on the caller's thread, one listener after another.
        listeners.forEach { it.onGlobalFinishEvent(type) }
    }

    /** The signed-in user, as the pages name them. */
    fun getUserLabel(): String = ZmPTApp.getInstance().loginApp.account.orEmpty()

    fun setDeviceProvisioned(provisioned: Boolean) {
        isDeviceProvisioned = provisioned
    }

    fun setUpdateDialogActive(active: Boolean) {
        isUpdateDialogActive = active
    }
}
