/*
 * Relays key backup service results to listeners through one shared instance. Each entry point
 * forwards its request id and result proto unchanged to the matching method on every registered
 * listener. The listener methods have empty defaults, so a listener overrides only the results it
 * needs. OnGetIdentityAndDevices first records the current device in ZMEncryptDataGlobalHandler,
 * so listeners that read it during that callback see the new value.
 */
package com.belrozo.videobox.sip.server

import com.belrozo.videobox.ptapp.PTAppProtos
import com.belrozo.videobox.view.sip.voicemail.encryption.ZMEncryptDataGlobalHandler
import java.util.concurrent.CopyOnWriteArrayList
import us.zoom.proguard.EncryptDataProtoConverter

/**
 * The hub the key backup service answers through; each answer reaches every listener, which
 * keeps those for its own request ids.
 */
class IZmKbServiceSinkUI private constructor() {
    interface KbServiceListener {
        fun onGenerateBackupKeyResult(s: String?, proto: PTAppProtos.ZmGenerateBackupKeyErrorOrResultProto) {}
        fun OnProvisionFirstDevice(requestId: String?, result: PTAppProtos.ZmProvisionFirstDeviceErrorOrResultProto) {}
        fun OnGetIdentityAndDevices(requestId: String?, result: PTAppProtos.ZmIdentityAndDevicesErrorOrResultProto) {}
        fun OnReviewIdentityAndDevices(requestId: String?, result: PTAppProtos.ZmReviewIdentityAndDevicesErrorOrResultProto) {}
        fun OnGetDevicesToReviewForBackupKey(requestId: String?, result: PTAppProtos.ZmDevicesToReviewForBackupKeyErrorOrResultProto) {}
        fun OnApproveFromBackupKey(requestId: String?, success: Boolean, error: PTAppProtos.ZmKbErrorDescProto?) {}
        fun OnRevokeDevice(requestId: String?, result: PTAppProtos.ZmKbErrorOrSuccessProto) {}
    }

    private val listeners = CopyOnWriteArrayList<KbServiceListener>()

    fun addListener(listener: KbServiceListener) {
        // addIfAbsent keeps one entry per listener, so a listener added twice hears each result
        // once, and a single removeListener call removes it.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: KbServiceListener) {
        listeners.remove(listener)
    }

    fun onGenerateBackupKeyResult(requestId: String?, result: PTAppProtos.ZmGenerateBackupKeyErrorOrResultProto) =
        listeners.forEach { it.onGenerateBackupKeyResult(requestId, result) }

    fun OnProvisionFirstDevice(requestId: String?, result: PTAppProtos.ZmProvisionFirstDeviceErrorOrResultProto) =
        listeners.forEach { it.OnProvisionFirstDevice(requestId, result) }

    /** The identity's current device is this device, as the rest of the app knows it. */
    fun OnGetIdentityAndDevices(requestId: String?, result: PTAppProtos.ZmIdentityAndDevicesErrorOrResultProto) {
        // Only a successful result that carries a current device updates the shared device; an
        // error result, or one without a device, keeps the previous value.
        if (result.isResult && result.result.hasCurrentDevice()) {
            ZMEncryptDataGlobalHandler.currentDevice = EncryptDataProtoConverter.toDeviceInfo(result.result.currentDevice)
        }
        // Listeners receive error results too, in the same proto.
        listeners.forEach { it.OnGetIdentityAndDevices(requestId, result) }
    }

    fun OnReviewIdentityAndDevices(requestId: String?, result: PTAppProtos.ZmReviewIdentityAndDevicesErrorOrResultProto) =
        listeners.forEach { it.OnReviewIdentityAndDevices(requestId, result) }

    fun OnGetDevicesToReviewForBackupKey(requestId: String?, result: PTAppProtos.ZmDevicesToReviewForBackupKeyErrorOrResultProto) =
        listeners.forEach { it.OnGetDevicesToReviewForBackupKey(requestId, result) }

    fun OnApproveFromBackupKey(requestId: String?, success: Boolean, error: PTAppProtos.ZmKbErrorDescProto?) =
        listeners.forEach { it.OnApproveFromBackupKey(requestId, success, error) }

    fun OnRevokeDevice(requestId: String?, result: PTAppProtos.ZmKbErrorOrSuccessProto) =
        listeners.forEach { it.OnRevokeDevice(requestId, result) }

    companion object {
        /**
         * Created eagerly; every getInstance caller gets this object.
         */
        private val sharedInstance = IZmKbServiceSinkUI()

        @JvmStatic
        fun getInstance(): IZmKbServiceSinkUI = sharedInstance
    }
}
