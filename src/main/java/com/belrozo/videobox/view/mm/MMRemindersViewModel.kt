package com.belrozo.videobox.view.mm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import us.zoom.proguard.ChatSessionProvider
import us.zoom.videomeetings.R

/**
 * The user's reminders from the messenger: the ones on live messages, how many point at messages
 * that no longer exist, and toasts for what the user did.
 */
class MMRemindersViewModel : ViewModel() {
    /**
     * Null until the first load, so the screen can tell "not loaded yet" from "no reminders".
     */
    private val reminderState = MutableStateFlow<List<MMReminderItem>?>(null)
    /** Holds the last count, so that a count is sent only when it is new or has changed. */
    private val unavailableMessageCount = MutableStateFlow(0)
    /**
     * There is no replay, so a toast sent while nothing collects is lost. The buffer of 8 lets
     * tryEmit succeed while the collector is briefly behind.
     */
    private val toastMessage = MutableSharedFlow<Int>(extraBufferCapacity = 8)

    fun reminderStateFlow(): Flow<List<MMReminderItem>?> = reminderState

    fun unavailableMessageCountFlow(): Flow<Int> = unavailableMessageCount

    fun toastMessageFlow(): Flow<Int> = toastMessage

    fun loadReminders() {
        // Without a messenger, nothing is loaded and the flows keep their last values.
        val messenger = ChatSessionProvider.getMessengerInst().zoomMessenger ?: return
        val live = ArrayList<MMReminderItem>()
        var unavailable = 0
        // Earliest reminder first.
        messenger.getReminders().sortedBy { it.remindTime }.forEach { reminder ->
            val text = messenger.getMessageText(reminder.sessionId, reminder.messageId)
            // A null text means the message no longer exists. For example, 5 reminders with 2 such
            // messages give 3 rows and a count of 2.
            if (text == null) {
                unavailable++
            } else {
                live.add(MMReminderItem(reminder.sessionId, reminder.messageId, text, reminder.remindTime))
            }
        }
        reminderState.value = live
        unavailableMessageCount.value = unavailable
    }

    fun removeReminder(item: MMReminderItem) {
        val messenger = ChatSessionProvider.getMessengerInst().zoomMessenger ?: return
        // A failed remove changes nothing and shows no toast.
        if (messenger.removeReminder(item.sessionId, item.messageId)) {
            toastMessage.tryEmit(R.string.zm_mm_reminders_removed)
            loadReminders()
        }
    }
}

class MMReminderItem(val sessionId: String, val messageId: String, val text: String, val remindTime: Long)
