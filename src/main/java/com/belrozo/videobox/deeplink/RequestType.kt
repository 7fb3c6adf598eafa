/*
 * Enum of request kinds, each with a numeric value, that can be passed through a Parcel. Writing
 * stores the ordinal, and CREATOR reads it back as an index into values().
 */
package com.belrozo.videobox.deeplink

import android.os.Parcel
import android.os.Parcelable

enum class RequestType(
    val value: Long
) : Parcelable {
    RequestTypeNone(0),
    RequestTypeDeepLink(1);

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The ordinal is written, not value, and for both current entries the two are equal.
        dest.writeInt(ordinal)
    }

    constructor(parcel: Parcel) : this(parcel.readLong())

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestType> = object : Parcelable.Creator<RequestType> {
            override fun createFromParcel(source: Parcel): RequestType {
                // An index outside values() throws ArrayIndexOutOfBoundsException.
                return values()[source.readInt()]
            }

            override fun newArray(size: Int): Array<RequestType?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromNumber(number: Long): RequestType {
            // first throws NoSuchElementException when no entry matches, for example
            // fromNumber(2).
            return RequestType.values().first { it.value == number }
        }
    }
}
