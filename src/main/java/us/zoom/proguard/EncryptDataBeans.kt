/*
 * Wraps key-backup protos as read-only beans for the encryption pages. Every property reads
 * through to the wrapped proto on each access, so nothing is cached, and each list property builds
 * a new list of new wrappers per call. DeviceInfo and IdentityBean write the proto's serialized
 * bytes into a parcel, and their CREATOR parses those bytes back. Account entries (extensions,
 * phone numbers, emails, domains) share IdentityEntryBean and differ only in icon and in the name
 * of the accessor for the entry's value.
 */
package us.zoom.proguard

import android.os.Parcel
import android.os.Parcelable
import com.belrozo.videobox.ptapp.PTAppProtos
import us.zoom.videomeetings.R

/**
 * A device, or a backup key (type 5), holding the user's encryption keys; times in seconds.
 * Parcelled as its proto.
 */
class DeviceInfo(private val proto: PTAppProtos.ZmDeviceProto) : Parcelable {
    val id: String get() = proto.id
    val name: String get() = proto.name
    val nameVersion: Int get() = proto.nameVersion
    val type: Int get() = proto.type
    val isActive: Boolean get() = proto.isActive
    val isNew: Boolean get() = proto.isNew
    val addedTime: Long get() = proto.addedTime
    val lastAccessTime: Long get() = proto.lastAccessTime
    val removedTime: Long get() = proto.removedTime
    /**
     * Only type 5 gets the key icon; every other type, including an unknown one, gets the device
     * icon.
     */
    val iconRes: Int get() = if (type == TYPE_BACKUP_KEY) R.drawable.zm_ic_encrypt_key else R.drawable.zm_ic_encrypt_device

    /**
     * Reads the proto's hasKey field itself, not whether some field is present.
     */
    fun hasKey(): Boolean = proto.hasKey

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The flags are ignored, and the whole proto goes in as one byte array; createFromParcel
        // must read it back with createByteArray in the same position.
        out.writeByteArray(proto.toByteArray())
    }

    companion object {
        const val TYPE_BACKUP_KEY = 5

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceInfo> = object : Parcelable.Creator<DeviceInfo> {
            // Rebuilds the proto from the bytes written by writeToParcel, so a DeviceInfo
            // round-trips through a parcel unchanged.
            override fun createFromParcel(parcel: Parcel) = DeviceInfo(PTAppProtos.ZmDeviceProto.parseFrom(parcel.createByteArray()))
            override fun newArray(size: Int) = arrayOfNulls<DeviceInfo>(size)
        }
    }
}

/**
 * The user's identity: devices and keys, account entries, and what was removed. Parcelled as its
 * proto.
 */
class IdentityBean(private val proto: PTAppProtos.ZmIdentityAndDevicesProto) : Parcelable {
    val seqno: Long get() = proto.seqno
    /**
     * Null only when the proto has no current device set; otherwise each read wraps it in a new
     * DeviceInfo.
     */
    val currentDevice: DeviceInfo? get() = if (proto.hasCurrentDevice()) DeviceInfo(proto.currentDevice) else null
    /**
     * The map always yields a list, empty when the proto has none; the same holds for every list
     * property below.
     */
    val devices: List<DeviceInfo>? get() = proto.devicesList.map { DeviceInfo(it) }
    /**
     * A presence check keeps an unset description (null) apart from one set to an empty string.
     */
    val description: String? get() = if (proto.hasDescription()) proto.description else null
    val extensions: List<ExtensionBean>? get() = proto.extensionsList.map { ExtensionBean(it) }
    val phoneNumbers: List<PhoneNumberBean>? get() = proto.phoneNumbersList.map { PhoneNumberBean(it) }
    val emails: List<EmailBean>? get() = proto.emailsList.map { EmailBean(it) }
    val accountDomain: AccountDomainBean? get() = if (proto.hasAccountDomain()) AccountDomainBean(proto.accountDomain) else null
    /**
     * Removed entries use the same entry proto as live ones, so their removal time is read through
     * removedTime.
     */
    val removedExtensions: List<ExtensionBean>? get() = proto.removedExtensionsList.map { ExtensionBean(it) }
    val removedPhoneNumbers: List<PhoneNumberBean>? get() = proto.removedPhoneNumbersList.map { PhoneNumberBean(it) }
    val removedEmails: List<EmailBean>? get() = proto.removedEmailsList.map { EmailBean(it) }
    val removedAccountDomains: List<AccountDomainBean>? get() = proto.removedAccountDomainsList.map { AccountDomainBean(it) }
    /**
     * Only the isNew flag of the account info is carried into the bean.
     */
    val accountInfo: AccountInfoBean? get() = if (proto.hasAccountInfo()) AccountInfoBean(proto.accountInfo.isNew) else null

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeByteArray(proto.toByteArray())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdentityBean> = object : Parcelable.Creator<IdentityBean> {
            // Parses the bytes written by writeToParcel back into the identity proto.
            override fun createFromParcel(parcel: Parcel) =
                IdentityBean(PTAppProtos.ZmIdentityAndDevicesProto.parseFrom(parcel.createByteArray()))
            override fun newArray(size: Int) = arrayOfNulls<IdentityBean>(size)
        }
    }
}

/** An account identity entry; times in seconds. */
abstract class IdentityEntryBean(protected val proto: PTAppProtos.ZmIdentityEntryProto, val iconRes: Int) {
    val isNew: Boolean get() = proto.isNew
    val addedTime: Long get() = proto.addedTime
    val removedTime: Long get() = proto.removedTime
}

/**
 * Reads the shared value field, and uses the same phone icon as PhoneNumberBean.
 */
class ExtensionBean(proto: PTAppProtos.ZmIdentityEntryProto) : IdentityEntryBean(proto, R.drawable.zm_ic_encrypt_phone) {
    val extensionNumber: String get() = proto.value
}

class PhoneNumberBean(proto: PTAppProtos.ZmIdentityEntryProto) : IdentityEntryBean(proto, R.drawable.zm_ic_encrypt_phone) {
    val phoneNumber: String get() = proto.value
}

class EmailBean(proto: PTAppProtos.ZmIdentityEntryProto) : IdentityEntryBean(proto, R.drawable.zm_ic_encrypt_email) {
    val email: String get() = proto.value
}

class AccountDomainBean(proto: PTAppProtos.ZmIdentityEntryProto) : IdentityEntryBean(proto, R.drawable.zm_ic_encrypt_domain) {
    val domain: String get() = proto.value
}

/**
 * Holds only the flag copied from the proto in IdentityBean.accountInfo.
 */
class AccountInfoBean(val isNew: Boolean)

/** The devices a backup key would give access to, under the server's sequence number. */
class BackupKeyReviewBean(val seqno: Long, val devices: List<DeviceInfo>)
