/*
 * Holds what a chat title shows beside the name: buddy details, which start null, and a mute flag,
 * which starts false, both set by callers.
 */
package us.zoom.proguard

/** What a chat's title shows beside the name. */
class SessionTitleInfo {
    private var buddyInfo: BuddyTitleInfo? = null
    private var muted = false

    fun setBuddyInfo(info: BuddyTitleInfo?) {
        buddyInfo = info
    }

    fun getBuddyInfo(): BuddyTitleInfo? = buddyInfo

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun isMuted(): Boolean = muted
}

class BuddyTitleInfo(val isRoomContact: Boolean, val isRobot: Boolean, val isExternal: Boolean, val accountStatus: Int)
