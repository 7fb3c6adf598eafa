/*
 * Passes each reminder state from the view model to a ReminderCollector for this fragment.
 */
package com.belrozo.videobox.view.mm

internal suspend fun MMRemindersFragment.collectReminderStates() {
    viewModel.reminderStateFlow()
        .collect(ReminderCollector(this))
}
