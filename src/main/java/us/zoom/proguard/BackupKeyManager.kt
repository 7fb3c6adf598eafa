package us.zoom.proguard

import com.belrozo.videobox.sip.server.ZmKbService
import java.util.UUID

/**
 * The app's requests to the key backup service; answers come through IZmKbServiceSinkUI with the
 * request's id.
 */
object BackupKeyManager {
    /**
     * The service is looked up on every call, not cached.
     */
    private val service get() = ZmKbService.getInstance()

    /**
     * This is a random UUID string, 36 characters with dashes, fresh on every call.
     */
    fun randomIdentity(): String = UUID.randomUUID().toString()

    /** A new backup key; the key page waits for the answer to [requestId]. */
    fun generateBackupKey(requestId: String) = service.generateBackupKey(requestId)

    /**
     * The answer comes back through the sink with this same requestId.
     */
    fun requestIdentityAndDevices(requestId: String) = service.getIdentityAndDevices(requestId)

    /** The devices a backup key would give access to; a key that matches none is refused. */
    fun requestDevicesToReview(requestId: String, backupKey: String) = service.getDevicesToReviewForBackupKey(requestId, backupKey)

    /**
     * A null list is sent as an empty one, never as null.
     */
    fun reviewIdentityAndDevices(requestId: String, seqno: Long, approveIds: List<String>?, isSync: Boolean) =
        service.reviewIdentityAndDevices(requestId, seqno, approveIds.orEmpty(), isSync)

    /**
     * A null list is sent as empty, as in reviewIdentityAndDevices.
     */
    fun revokeDevice(requestId: String, seqno: Long, revokeIds: List<String>?, isSync: Boolean) =
        service.revokeDevices(requestId, seqno, revokeIds.orEmpty(), isSync)

    fun requestApproveFromBackupKey(requestId: String, backupKey: String, seqno: Long, approveIds: List<String>?, isSync: Boolean) =
        service.approveFromBackupKey(requestId, backupKey, seqno)

    fun requestProvisionFirstDevice(requestId: String) = service.provisionFirstDevice(requestId)
}
