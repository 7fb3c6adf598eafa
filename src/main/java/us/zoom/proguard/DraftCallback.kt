package us.zoom.proguard

/**
 * How a chat input tells of a send it was asked for.
 */
interface DraftCallback {
    fun onInputReady()
    /**
     * Every id may be null.
     */
    fun onDraftSent(sessionId: String?, threadId: String?, draftId: String?)
    fun onMessageSent(sessionId: String?, threadId: String?)
    fun onSendFailed(sessionId: String?, threadId: String?)
}
