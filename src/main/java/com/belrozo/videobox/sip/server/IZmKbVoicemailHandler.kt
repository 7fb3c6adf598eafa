/*
 * One shared instance passes can-decrypt answers from the key backup service to every registered
 * voicemail listener, with the request id so a listener can match an answer to its own request.
 * Each listener is stored once in a copy-on-write list.
 */
package com.belrozo.videobox.sip.server

import com.belrozo.videobox.ptapp.PTAppProtos
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The hub the key backup service answers voicemail requests through.
 */
class IZmKbVoicemailHandler private constructor() {
    interface KbVoicemailListener {
        fun OnCanDecrypt(requestId: String?, result: PTAppProtos.ZmKbCanDecryptResponseErrorOrResultProto)
    }

    private val listeners = CopyOnWriteArrayList<KbVoicemailListener>()

    fun addListener(listener: KbVoicemailListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: KbVoicemailListener) {
        listeners.remove(listener)
    }

    fun OnCanDecrypt(requestId: String?, result: PTAppProtos.ZmKbCanDecryptResponseErrorOrResultProto) =
        listeners.forEach { it.OnCanDecrypt(requestId, result) }

    companion object {
        private val sharedInstance = IZmKbVoicemailHandler()

        @JvmStatic
        fun getInstance(): IZmKbVoicemailHandler = sharedInstance
    }
}
