package com.belrozo.videobox.view.sip.voicemail.encryption

/** What a global finish event closes. */
enum class GlobalFinishEventType {
    /**
     * Each open page decides from this value whether the event closes it.
     */
    FINISH_ALL, FINISH_ACTIVITY, FINISH_REVIEW
}

/** Where the data-lost page was reached from. */
enum class DataLostFromType {
    ACTIVITY, REVIEW
}

/** Why the update alert opens. */
enum class UpdateAlertFromType {
    NEW_DEVICE, REVOKE
}

/** What the confirm page's view model asks the page to do. */
sealed class ConfirmEvent {
    /**
     * Asks the page to close.
     */
    object CloseEvent : ConfirmEvent()

    /** Show the data-lost page. */
    object ShowPageEvent : ConfirmEvent()

    /** Show an alert with this title and prompt. */
    class ShowSelectionEvent(private val title: String, private val prompt: String) : ConfirmEvent() {
        fun getPrompt(): String = prompt
        fun getTitle(): String = title
    }

    /**
     * Carries why the update alert opened, so the page can finish the right flow.
     */
    class FinishTypeEvent(private val type: UpdateAlertFromType) : ConfirmEvent() {
        fun getType(): UpdateAlertFromType = type
    }
}
