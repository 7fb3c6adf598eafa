/*
 * Models the encryption states as a sealed Parcelable hierarchy, so a state can travel in a Bundle
 * or Intent and be rebuilt. Each subclass writes its fields in a fixed order in writeToParcel, and
 * its ParcelCreator reads them back in that same order. The creator is exposed as a @JvmField
 * CREATOR, as the Android Parcelable contract needs. The constructor flag is true for
 * MetadataState, BackupState, IdentityTimeState, EmptyState and NoneState, and false for the other
 * four. Nested IdentityBean and DeviceInfo records are written inline with no type marker, so
 * reader and writer must agree on the exact subclass.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.os.Parcel
import android.os.Parcelable
import us.zoom.proguard.DeviceInfo
import us.zoom.proguard.IdentityBean

/**
 * flag is fixed by each subclass's super call and cannot change after construction; it is not
 * written to the parcel but restored by the subclass constructor.
 */
sealed class EncryptionState private constructor(
    private val flag: Boolean
) : Parcelable {

    fun getFlag(): Boolean {
        return flag
    }

    class IdentityState(
        private val identityBean: IdentityBean
    ) : EncryptionState(false) {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<IdentityState> = ParcelCreator()
        }

        fun getIdentityBean(): IdentityBean {
            return identityBean
        }

        class ParcelCreator : Parcelable.Creator<IdentityState> {
            override fun createFromParcel(parcel: Parcel): IdentityState {
                // The whole parcel payload is one IdentityBean, exactly what writeToParcel below
                // emits.
                return IdentityState(IdentityBean.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<IdentityState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            identityBean.writeToParcel(out, flags)
        }
    }

    class MetadataState(
        private val metadata: String
    ) : EncryptionState(true) {

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<MetadataState> = ParcelCreator()
        }

        fun getMetadata(): String {
            return metadata
        }

        class ParcelCreator : Parcelable.Creator<MetadataState> {
            override fun createFromParcel(parcel: Parcel): MetadataState {
                // The !! holds for parcels made by writeToParcel, since metadata is a non-null
                // String; a parcel holding a null string there would throw NullPointerException.
                return MetadataState(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<MetadataState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(metadata)
        }
    }

    class BackupState(
        private val backupKey: String, // 备份密钥
        private val timestamp: Long,
        private val devices: List<DeviceInfo>
    ) : EncryptionState(true) {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackupState> = ParcelCreator()
        }

        fun getBackupKey(): String {
            return backupKey
        }

        fun getDevices(): List<DeviceInfo> {
            return devices
        }

        fun getTimestamp(): Long {
            return timestamp
        }

        class ParcelCreator : Parcelable.Creator<BackupState> {
            override fun createFromParcel(parcel: Parcel): BackupState {
                // Layout is key, timestamp, device count, then that many DeviceInfo records; with
                // two devices that is a string, a long, the int 2 and two inline records.
                val backupKey = parcel.readString()!!
                val timestamp = parcel.readLong()
                val arrayListSize = parcel.readInt()
                // A count of zero gives an empty list and skips the loop; a negative count makes
                // the ArrayList constructor throw IllegalArgumentException.
                val devices = ArrayList<DeviceInfo>(arrayListSize)
                for (i in 0 until arrayListSize) {
                    devices.add(DeviceInfo.CREATOR.createFromParcel(parcel))
                }
                return BackupState(backupKey, timestamp, devices)
            }

            override fun newArray(size: Int): Array<BackupState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(backupKey)
            out.writeLong(timestamp)
            // The size goes first so the reader knows how many DeviceInfo records follow.
            out.writeInt(devices.size)
            devices.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    class IdentityTimeState(
        private val timestamp: Long,
        private val identityBean: IdentityBean
    ) : EncryptionState(true) {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<IdentityTimeState> = ParcelCreator()
        }

        fun getIdentityBean(): IdentityBean {
            return identityBean
        }

        fun getTimestamp(): Long {
            return timestamp
        }

        class ParcelCreator : Parcelable.Creator<IdentityTimeState> {
            override fun createFromParcel(parcel: Parcel): IdentityTimeState {
                // Kotlin evaluates arguments left to right, so the long is read before the
                // IdentityBean, matching the write order.
                return IdentityTimeState(parcel.readLong(), IdentityBean.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<IdentityTimeState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeLong(timestamp)
            identityBean.writeToParcel(out, flags)
        }

    }

    class RevokeState(
        private val toRevoke: List<String>,
        private val timestamp: Long,
        private val fromType: DataLostFromType
    ) : EncryptionState(false) {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RevokeState> = ParcelCreator()
        }

        fun getToRevoke(): List<String> {
            return toRevoke
        }

        fun getTimestamp(): Long {
            return timestamp
        }

        fun getFromType(): DataLostFromType {
            return fromType
        }

        class ParcelCreator : Parcelable.Creator<RevokeState> {
            override fun createFromParcel(parcel: Parcel): RevokeState {
                // Arguments read list, long, then enum name, in the order writeToParcel writes
                // them.
                return RevokeState(
                    parcel.createStringArrayList(),
                    parcel.readLong(),
                    DataLostFromType.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<RevokeState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeStringList(toRevoke)
            out.writeLong(timestamp)
            // Stored by name rather than ordinal, so reordering the enum's constants keeps old
            // parcels readable.
            out.writeString(fromType.name)
        }
    }

    class UpdateAlertState(
        private val timestamp: Long,
        private val identityBean: IdentityBean,
        private val fromType: UpdateAlertFromType
    ) : EncryptionState(false) {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UpdateAlertState> = ParcelCreator()
        }

        fun getIdentityBean(): IdentityBean {
            return identityBean
        }

        fun getTimestamp(): Long {
            return timestamp
        }

        fun getFromType(): UpdateAlertFromType {
            return fromType
        }

        class ParcelCreator : Parcelable.Creator<UpdateAlertState> {
            override fun createFromParcel(parcel: Parcel): UpdateAlertState {
                // Same long, IdentityBean, enum-name order as writeToParcel; the enum name is
                // subject to the same valueOf rule as in RevokeState.
                return UpdateAlertState(
                    parcel.readLong(),
                    IdentityBean.CREATOR.createFromParcel(parcel),
                    UpdateAlertFromType.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<UpdateAlertState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeLong(timestamp)
            identityBean.writeToParcel(out, flags)
            out.writeString(fromType.name)
        }
    }

    class InfoState(
        private val info: DeviceInfo
    ) : EncryptionState(false) {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InfoState> = InfoState.ParcelCreator()
        }

        fun getInfo(): DeviceInfo {
            return info
        }

        class ParcelCreator : Parcelable.Creator<InfoState> {
            override fun createFromParcel(parcel: Parcel): InfoState {
                return InfoState(DeviceInfo.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<InfoState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The payload is the DeviceInfo record alone, read back by DeviceInfo.CREATOR.
            info.writeToParcel(out, flags)
        }
    }

    class EmptyState : EncryptionState(true) {

        companion object {
            /**
             * Written so the state occupies one int in the parcel; the reader consumes but does
             * not check it.
             */
            private const val VERSION = 1
            @JvmField
            val CREATOR: Parcelable.Creator<EmptyState> = ParcelCreator()
        }

        class ParcelCreator : Parcelable.Creator<EmptyState> {
            /**
             * Each read returns a new instance, and with no equals override two EmptyState objects
             * compare by identity, unlike NoneState.
             */
            override fun createFromParcel(parcel: Parcel): EmptyState {
                // Reading the int is still needed so the parcel position ends after this state's
                // data.
                parcel.readInt()
                return EmptyState()
            }

            override fun newArray(size: Int): Array<EmptyState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(VERSION)
        }
    }

    /**
     * A singleton, so every NoneState, including ones rebuilt from a parcel, is the same instance
     * and can be compared with ==.
     */
    object NoneState : EncryptionState(true) {

        private const val VERSION = 1
        @JvmField
        val CREATOR: Parcelable.Creator<NoneState> = ParcelCreator()

        class ParcelCreator : Parcelable.Creator<NoneState> {
            override fun createFromParcel(parcel: Parcel): NoneState {
                // Advances past the version int; the singleton is returned, so no new object is
                // created.
                parcel.readInt()
                return NoneState
            }

            override fun newArray(size: Int): Array<NoneState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(VERSION)
        }
    }
}
