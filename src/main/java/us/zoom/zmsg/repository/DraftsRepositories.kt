/*
 * Three thin repositories over the same messenger app, each fetching the messenger again on every
 * call. When the messenger is absent, lists come back empty, lookups null, checks and writes
 * false, the name empty, and listener calls do nothing.
 */
package us.zoom.zmsg.repository

import com.belrozo.videobox.ptapp.ZMsgProtos
import com.belrozo.videobox.ptapp.mm.ZoomMessenger
import us.zoom.proguard.IZoomMessengerApp

/** The messenger's drafts. */
class DraftsRepository(private val inst: IZoomMessengerApp) {
    /**
     * A getter rather than a stored value, so a messenger that appears or goes away later is seen
     * on the next call.
     */
    private val messenger: ZoomMessenger? get() = inst.zoomMessenger

    fun getScheduledDrafts(): List<ZMsgProtos.DraftItemInfo> = messenger?.getScheduledDrafts().orEmpty()

    fun getDraft(draftId: String?): ZMsgProtos.DraftItemInfo? = messenger?.getDraft(draftId)

    /**
     * Comparing with true turns a missing messenger or a null result into false.
     */
    fun setScheduledTime(draftId: String, time: Long): Boolean = messenger?.setDraftScheduledTime(draftId, time) == true

    /** The draft stays, as a plain draft. */
    fun cancelSchedule(draftId: String): Boolean = setScheduledTime(draftId, 0)

    fun delete(draftId: String): Boolean = messenger?.deleteDraft(draftId) == true

    fun addListener(listener: ZoomMessenger.DraftListener) {
        messenger?.addDraftListener(listener)
    }

    fun removeListener(listener: ZoomMessenger.DraftListener) {
        messenger?.removeDraftListener(listener)
    }
}

/** The messenger's state. */
class MessengerRepository(private val inst: IZoomMessengerApp) {
    fun isConnectionGood(): Boolean = inst.zoomMessenger?.isConnectionGood() == true
}

/** The messenger's chats and threads. */
class SessionRepository(private val inst: IZoomMessengerApp) {
    fun sessionExists(sessionId: String?): Boolean = inst.zoomMessenger?.getSessionById(sessionId) != null

    fun threadExists(sessionId: String?, threadId: String?): Boolean =
        inst.zoomMessenger?.threadDataProvider?.getMessagePtr(sessionId, threadId) != null

    /** The chat's name: the buddy's, the group's, or the session's own. */
    fun getSessionName(sessionId: String?): String {
        val messenger = inst.zoomMessenger ?: return ""
        // Falls through in order: no buddy or no buddy name tries the group, then the session; for
        // example, a group id finds no buddy, so the group's name is used. With none of the three,
        // orEmpty gives an empty string.
        return messenger.getBuddyWithJID(sessionId)?.getScreenName()
            ?: messenger.getGroupById(sessionId)?.getGroupName()
            ?: messenger.getSessionById(sessionId)?.getSessionName().orEmpty()
    }
}
