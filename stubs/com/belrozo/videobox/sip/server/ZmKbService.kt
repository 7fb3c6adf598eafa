// Stand-in for the native encryption engine and its key backup server: the signed-in user's
// identity, devices, backup keys and voicemail access lists, from the "keyBackup" section of the
// engine data. It answers each request later on the main thread, through IZmKbServiceSinkUI and
// IZmKbVoicemailHandler.
package com.belrozo.videobox.sip.server

import android.os.Handler
import android.os.Looper
import com.belrozo.videobox.ptapp.EngineData
import com.belrozo.videobox.ptapp.PTAppProtos
import com.belrozo.videobox.ptapp.PTAppProtos.ZmDeviceProto
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject

class ZmKbService private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var seqno = 0L
    private var provisioned = false
    private lateinit var thisDevice: ZmDeviceProto
    /** Other devices and backup keys, by id, with the backup keys' secrets. */
    private val devices = LinkedHashMap<String, ZmDeviceProto>()
    private val backupKeys = HashMap<String, String>()
    private lateinit var account: JSONObject
    /** Each voicemail copy (one in each inbox it reached): its metadata and access list. */
    private val voicemails = ArrayList<Pair<String, List<String>>>()

    init {
        load(EngineData.section("keyBackup"))
    }

    /** Starts the service over again on the given state. */
    fun load(state: JSONObject) {
        seqno = state.optLong("seqno")
        provisioned = state.optBoolean("provisioned")
        thisDevice = device(state.optJSONObject("thisDevice") ?: JSONObject().put("id", "this-device").put("name", "This device"))
            .toBuilder().setIsActive(true).setIsNew(false).build()
        devices.clear()
        backupKeys.clear()
        objects(state, "devices").forEach { devices[it.getString("id")] = device(it) }
        objects(state, "backupKeys").forEach {
            devices[it.getString("id")] = device(it).toBuilder().setType(BACKUP_KEY).setHasKey(true).build()
            backupKeys[it.getString("id")] = normalize(it.getString("key"))
        }
        account = state
        voicemails.clear()
        objects(state, "voicemails").forEach { vm ->
            val access = vm.optJSONArray("access") ?: JSONArray()
            voicemails.add(vm.getString("metadata") to List(access.length()) { access.getString(it) })
        }
    }

    fun generateBackupKey(requestId: String) {
        val result = PTAppProtos.ZmGenerateBackupKeyErrorOrResultProto.newBuilder()
        if (!provisioned) {
            result.setIsResult(false).setErrorDesc(error(3001, "The identity is not set up"))
        } else {
            val key = (1..KEY_LENGTH).map { KEY_ALPHABET[random.nextInt(KEY_ALPHABET.length)] }.joinToString("")
            val now = now()
            val info = ZmDeviceProto.newBuilder().setId("key-${random.nextInt(Int.MAX_VALUE)}").setName(key.takeLast(4))
                .setType(BACKUP_KEY).setIsActive(true).setHasKey(true).setAddedTime(now).setLastAccessTime(now).build()
            devices[info.id] = info
            backupKeys[info.id] = key
            seqno++
            result.setIsResult(true).setResult(
                PTAppProtos.ZmGenerateBackupKeyResultProto.newBuilder().setBackupKey(key.chunked(4).joinToString("-")).setInfo(info))
        }
        answer { IZmKbServiceSinkUI.getInstance().onGenerateBackupKeyResult(requestId, result.build()) }
    }

    fun getIdentityAndDevices(requestId: String) {
        val identity = PTAppProtos.ZmIdentityAndDevicesProto.newBuilder().setSeqno(seqno).setCurrentDevice(thisDevice)
            .addAllDevices(devices.values)
        account.optString("description").takeIf { it.isNotEmpty() }?.let { identity.setDescription(it) }
        objects(account, "extensions").forEach { identity.addExtensions(entry(it)) }
        objects(account, "phoneNumbers").forEach { identity.addPhoneNumbers(entry(it)) }
        objects(account, "emails").forEach { identity.addEmails(entry(it)) }
        account.optJSONObject("accountDomain")?.let { identity.setAccountDomain(entry(it)) }
        objects(account, "removedEmails").forEach { identity.addRemovedEmails(entry(it)) }
        if (account.has("newAccount")) {
            identity.setAccountInfo(PTAppProtos.ZmAccountInfoProto.newBuilder().setIsNew(account.getBoolean("newAccount")))
        }
        val result = PTAppProtos.ZmIdentityAndDevicesErrorOrResultProto.newBuilder().setIsResult(true).setResult(identity).build()
        answer { IZmKbServiceSinkUI.getInstance().OnGetIdentityAndDevices(requestId, result) }
    }

    fun getDevicesToReviewForBackupKey(requestId: String, backupKey: String) {
        val result = PTAppProtos.ZmDevicesToReviewForBackupKeyErrorOrResultProto.newBuilder()
        if (keyId(backupKey) == null) {
            result.setIsResult(false).setErrorDesc(error(20002, "The backup key is incorrect"))
        } else {
            result.setIsResult(true).setResult(
                PTAppProtos.ZmDevicesToReviewForBackupKeyProto.newBuilder().setSeqno(seqno).addAllDevices(toReview()))
        }
        answer { IZmKbServiceSinkUI.getInstance().OnGetDevicesToReviewForBackupKey(requestId, result.build()) }
    }

    fun approveFromBackupKey(requestId: String, backupKey: String, seqno: Long) {
        val error = when {
            keyId(backupKey) == null -> error(20002, "The backup key is incorrect")
            seqno != this.seqno -> error(1001, "The devices changed")
            toReview().isEmpty() -> error(20003, "Nothing to approve")
            else -> null
        }
        if (error == null) {
            toReview().forEach { devices[it.id] = it.toBuilder().setIsNew(false).build() }
            this.seqno++
        }
        answer { IZmKbServiceSinkUI.getInstance().OnApproveFromBackupKey(requestId, error == null, error) }
    }

    /** Approves the given new devices; the review must be of the latest state. */
    fun reviewIdentityAndDevices(requestId: String, seqno: Long, approveIds: List<String>, isSync: Boolean) {
        val error = when {
            seqno != this.seqno -> error(1001, "The devices changed")
            approveIds.any { it !in devices } -> error(1003, "Unknown device")
            else -> null
        }
        if (error == null) {
            approveIds.forEach { devices[it] = devices.getValue(it).toBuilder().setIsNew(false).build() }
            this.seqno++
        }
        val result = PTAppProtos.ZmReviewIdentityAndDevicesErrorOrResultProto.newBuilder().setIsResult(error == null)
        error?.let { result.setErrorDesc(it) }
        answer { IZmKbServiceSinkUI.getInstance().OnReviewIdentityAndDevices(requestId, result.build()) }
    }

    /**
     * Removes devices or keys. Removing every other holder of the keys loses data, which only a
     * forced (sync) request may do.
     */
    fun revokeDevices(requestId: String, seqno: Long, revokeIds: List<String>, isSync: Boolean) {
        // This device is one of the account's devices too.
        val remaining = (devices.values + thisDevice).count { it.isActive && it.id !in revokeIds }
        val error = when {
            seqno != this.seqno -> error(1001, "The devices changed")
            revokeIds.any { it !in devices && it != thisDevice.id } -> error(1003, "Unknown device")
            remaining == 0 && !isSync -> error(1002, "Data would be lost")
            else -> null
        }
        if (error == null) {
            revokeIds.forEach { id ->
                val revoked = (devices[id] ?: thisDevice).toBuilder().setIsActive(false).setRemovedTime(now()).build()
                if (id == thisDevice.id) thisDevice = revoked else devices[id] = revoked
            }
            this.seqno++
        }
        val result = PTAppProtos.ZmKbErrorOrSuccessProto.newBuilder().setIsResult(error == null)
        error?.let { result.setErrorDesc(it) }
        answer { IZmKbServiceSinkUI.getInstance().OnRevokeDevice(requestId, result.build()) }
    }

    /** Sets up the identity on this device; an identity that is set up already is refused. */
    fun provisionFirstDevice(requestId: String) {
        val result = PTAppProtos.ZmProvisionFirstDeviceErrorOrResultProto.newBuilder()
        if (provisioned) {
            result.setIsResult(false).setErrorDesc(error(3002, "The identity is set up already"))
        } else {
            provisioned = true
            thisDevice = thisDevice.toBuilder().setHasKey(true).setAddedTime(now()).setLastAccessTime(now()).build()
            seqno++
            result.setIsResult(true)
        }
        answer { IZmKbServiceSinkUI.getInstance().OnProvisionFirstDevice(requestId, result.build()) }
    }

    /** For each copy of each voicemail, the active devices on its access list. */
    fun canDecrypt(requestId: String, metadata: List<String>) {
        val result = PTAppProtos.ZmKbCanDecryptResponseErrorOrResultProto.newBuilder()
        if (metadata.any { vm -> voicemails.none { it.first == vm } }) {
            result.setIsResult(false).setErrorDesc(error(4004, "Unknown voicemail"))
        } else {
            val response = PTAppProtos.ZmKbCanDecryptResponseProto.newBuilder()
            voicemails.filter { it.first in metadata }.forEach { (vm, access) ->
                response.addResults(PTAppProtos.ZmKbCanDecryptResultProto.newBuilder().setMetadata(vm)
                    .addAllDevicesWithAccess((devices.values + thisDevice).filter { it.isActive && it.id in access }))
            }
            result.setIsResult(true).setResult(response)
        }
        answer { IZmKbVoicemailHandler.getInstance().OnCanDecrypt(requestId, result.build()) }
    }

    private fun toReview() = devices.values.filter { it.isNew && it.isActive }

    private fun keyId(backupKey: String): String? = backupKeys.entries.firstOrNull { it.value == normalize(backupKey) }?.key

    private fun answer(action: () -> Unit) {
        handler.post(action)
    }

    private fun error(code: Int, message: String) =
        PTAppProtos.ZmKbErrorDescProto.newBuilder().setErrorCode(code).setErrorMsg(message).build()

    private fun now() = System.currentTimeMillis() / 1000

    companion object {
        private const val BACKUP_KEY = 5
        private const val KEY_LENGTH = 24
        private const val KEY_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val random = SecureRandom()
        private val sharedInstance by lazy { ZmKbService() }

        @JvmStatic
        fun getInstance(): ZmKbService = sharedInstance

        private fun normalize(key: String) = key.filter { it.isLetterOrDigit() }.uppercase()

        private fun objects(json: JSONObject, name: String): List<JSONObject> {
            val array = json.optJSONArray(name) ?: return emptyList()
            return List(array.length()) { array.getJSONObject(it) }
        }

        private fun device(json: JSONObject): ZmDeviceProto = ZmDeviceProto.newBuilder()
            .setId(json.getString("id")).setName(json.optString("name")).setNameVersion(json.optInt("nameVersion"))
            .setType(json.optInt("type", 1)).setIsActive(json.optBoolean("isActive", true)).setIsNew(json.optBoolean("isNew"))
            .setAddedTime(json.optLong("addedTime")).setLastAccessTime(json.optLong("lastAccessTime"))
            .setRemovedTime(json.optLong("removedTime")).setHasKey(json.optBoolean("hasKey", true)).build()

        private fun entry(json: JSONObject) = PTAppProtos.ZmIdentityEntryProto.newBuilder().setValue(json.getString("value"))
            .setIsNew(json.optBoolean("isNew")).setAddedTime(json.optLong("addedTime"))
            .setRemovedTime(json.optLong("removedTime")).build()
    }
}
