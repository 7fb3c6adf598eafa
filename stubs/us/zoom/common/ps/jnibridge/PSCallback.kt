// Stand-in for the native clip engine's callback bridge: hands each upload report to its observers.
package us.zoom.common.ps.jnibridge

import java.util.concurrent.CopyOnWriteArrayList
import us.zoom.proguard.UploadListener

class PSCallback private constructor() {
    private val observers = CopyOnWriteArrayList<UploadListener>()

    fun observe(listener: UploadListener) {
        observers.addIfAbsent(listener)
    }

    fun unobserve(listener: UploadListener) {
        observers.remove(listener)
    }

    fun onAsyncRecordingUploadFinished(reqId: Int, result: Int, second: Int) {
        observers.forEach { it.OnAsyncRecordingUploadFinished(reqId, result, second) }
    }

    companion object {
        private val sharedInstance = PSCallback()

        @JvmStatic
        fun getInstance(): PSCallback = sharedInstance
    }
}
