package us.zoom.proguard

import com.belrozo.videobox.ptapp.PTAppProtos

/**
 * The key backup service's protos as the app's beans.
 */
object EncryptDataProtoConverter {
    /**
     * Wraps the proto as is; the bean reads from it on demand.
     */
    @JvmStatic
    fun toIdentityBean(proto: PTAppProtos.ZmIdentityAndDevicesProto): IdentityBean = IdentityBean(proto)

    @JvmStatic
    fun toBackupKeyReview(proto: PTAppProtos.ZmDevicesToReviewForBackupKeyProto): BackupKeyReviewBean =
        BackupKeyReviewBean(proto.seqno, proto.devicesList.map { DeviceInfo(it) })

    @JvmStatic
    fun toDeviceInfo(proto: PTAppProtos.ZmDeviceProto): DeviceInfo = DeviceInfo(proto)

    /** An identity with nothing in it yet, shown while the real one loads. */
    @JvmStatic
    fun emptyIdentityBean(): IdentityBean = IdentityBean(PTAppProtos.ZmIdentityAndDevicesProto.getDefaultInstance())
}
