/*
 * Read-only view of the engine's draft record through IDraftItem. An unset thread id or font style
 * comes back as null, and the attachments are counted separately as images and files.
 */
package us.zoom.proguard

import com.belrozo.videobox.ptapp.ZMsgProtos

class DraftItem(val info: ZMsgProtos.DraftItemInfo) : IDraftItem {
    override fun getDraftId(): String? = info.draftId
    override fun getSessionId(): String? = info.sessionId
    override fun getThreadId(): String? = if (info.hasThreadId()) info.threadId else null
    override fun getContent(): String? = info.draft
    override fun getFontStyle(): ZMsgProtos.FontStyle? = if (info.hasFontStyle()) info.fontStyle else null
    override fun getLastEditedTime(): Long = info.lastEditTime
    override fun getScheduledTime(): Long = info.scheduledTime
    override fun getSyncState(): Int = info.syncState
    /**
     * Only sync state 1 reads as not synced; any other value, 0 included, reads as synced.
     */
    override fun isSynced(): Boolean = info.syncState != 1
    override fun getErrorCode(): Int = info.errorCode
    override fun getImageCount(): Int = info.attachmentList.count { it.isImage }
    override fun getFileCount(): Int = info.attachmentList.count { !it.isImage }
}
