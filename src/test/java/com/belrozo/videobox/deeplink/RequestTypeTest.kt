/*
 * Checks that every RequestType constant comes back unchanged after a write to and read from a
 * Parcel, and that fromNumber maps 0 and 1 and throws for 2.
 */
package com.belrozo.videobox.deeplink

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestTypeTest {

    @Test
    fun eachConstantSurvivesAParcel() {
        for (type in RequestType.values()) {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(type, 0)
            // Rewinds the parcel so the read starts at the value just written.
            parcel.setDataPosition(0)
            assertEquals(type, parcel.readParcelable(RequestType::class.java.classLoader, RequestType::class.java))
            parcel.recycle()
        }
    }

    @Test
    fun fromNumberKnowsZeroAndOneOnly() {
        assertEquals(RequestType.RequestTypeNone, RequestType.fromNumber(0))
        assertEquals(RequestType.RequestTypeDeepLink, RequestType.fromNumber(1))
        // fromNumber(2) must throw NoSuchElementException. If it returns instead, the
        // AssertionError below is not caught and the test fails.
        try {
            RequestType.fromNumber(2)
            throw AssertionError("2 has no constant")
        } catch (expected: NoSuchElementException) {
        }
    }
}
