package com.belrozo.videobox.eventbus

/**
 * Posted on EventBus when drafts change.
 */
class ZMDraftEvent(val type: EventType) {
    /**
     * Receivers decide by this type what to refresh.
     */
    enum class EventType {
        REFRESH_SCHEDULE_LIST, UPDATED_SCHEDULE
    }
}
