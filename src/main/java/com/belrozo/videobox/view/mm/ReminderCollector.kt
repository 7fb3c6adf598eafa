package com.belrozo.videobox.view.mm

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies each reminder list to the screen; null means not loaded yet.
 */
internal class ReminderCollector(private val fragment: MMRemindersFragment) : FlowCollector<List<MMReminderItem>?> {
    override suspend fun emit(value: List<MMReminderItem>?) {
        // Null is skipped, so the screen keeps what it had until the first load arrives.
        value?.let { fragment.showReminders(it) }
    }
}
