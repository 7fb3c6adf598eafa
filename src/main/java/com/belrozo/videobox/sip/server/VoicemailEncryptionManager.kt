package com.belrozo.videobox.sip.server

import java.util.UUID

/**
 * The app's voicemail requests to the key backup service; answers come through
 * [IZmKbVoicemailHandler].
 */
object VoicemailEncryptionManager {
    /** Set once a voicemail turned out to have no device left that can open it. */
    var noDevicesWithAccess = false
        private set

    /**
     * A new random UUID per request, so answers to different requests can be told apart.
     */
    fun generateRequestId(): String = UUID.randomUUID().toString()

    /** Which devices can decrypt each voicemail, by its metadata. */
    fun canDecrypt(requestId: String, metadata: List<String>) {
        ZmKbService.getInstance().canDecrypt(requestId, metadata)
    }

    /**
     * Nothing else in this object changes the flag; it stays set until this is called with false.
     */
    fun setNoDevicesWithAccess(none: Boolean) {
        noDevicesWithAccess = none
    }
}
