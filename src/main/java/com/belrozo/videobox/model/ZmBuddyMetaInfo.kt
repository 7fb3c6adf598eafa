/*
 * Wraps a messenger buddy in a read-only view. Each getter reads straight from the wrapped buddy,
 * and an instance can come only from fromZoomBuddy, which returns null for a null buddy.
 */
package com.belrozo.videobox.model

import com.belrozo.videobox.ptapp.mm.ZoomBuddy
import us.zoom.proguard.IZoomMessengerApp

/**
 * What the app shows of a buddy.
 */
class ZmBuddyMetaInfo private constructor(private val buddy: ZoomBuddy) {
    fun getJid(): String = buddy.getJid()
    fun getScreenName(): String = buddy.getScreenName()
    fun isZoomRoomContact(): Boolean = buddy.isZoomRoomContact
    fun getIsRobot(): Boolean = buddy.isRobot
    fun isExternalUser(): Boolean = buddy.isExternalUser
    fun getAccountStatus(): Int = buddy.accountStatus

    companion object {
        @JvmStatic
        fun fromZoomBuddy(buddy: ZoomBuddy?, inst: IZoomMessengerApp): ZmBuddyMetaInfo? = buddy?.let { ZmBuddyMetaInfo(it) }
    }
}
