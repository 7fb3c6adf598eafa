package us.zoom.proguard

/**
 * Posted on EventBus to open a draft in its chat for editing.
 */
data class DraftsSendEvent(val sessionId: String?, val threadId: String?, val draftId: String?)
