package us.zoom.proguard

import com.belrozo.videobox.ptapp.ZMsgProtos

/**
 * A draft as the drafts lists show it.
 */
interface IDraftItem {
    fun getDraftId(): String?
    fun getSessionId(): String?
    fun getThreadId(): String?
    fun getContent(): String?
    fun getFontStyle(): ZMsgProtos.FontStyle?
    fun getLastEditedTime(): Long
    fun getScheduledTime(): Long
    /** 0 synced, 1 local only, 2 syncing, -1 sync failed. */
    fun getSyncState(): Int
    fun isSynced(): Boolean
    fun getErrorCode(): Int
    /**
     * Counts of the draft's images and files, kept apart from its text.
     */
    fun getImageCount(): Int
    fun getFileCount(): Int
}
