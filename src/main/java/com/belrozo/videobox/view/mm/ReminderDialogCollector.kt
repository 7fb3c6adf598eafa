/*
 * Shows each count of reminder messages that are no longer available as a plural-aware alert on
 * the fragment, replacing the alert it showed before.
 */
package com.belrozo.videobox.view.mm

import kotlinx.coroutines.flow.FlowCollector
import us.zoom.proguard.AlertDialogUtil
import us.zoom.videomeetings.R

private class ReminderDialogCollector(private val fragment: MMRemindersFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        showReminderDialog(value)
    }

    private fun showReminderDialog(messageCount: Int) {
        // Counts of zero or less and a fragment with no context are skipped, and the context check
        // keeps requireContext from throwing.
        if (messageCount > 0 && fragment.context != null) {
            // The count is passed twice, once to pick the plural form and once as the format
            // argument, e.g. 3 picks the "other" form with 3 inserted.
            val plurals = fragment.requireContext().resources.getQuantityString(
                R.plurals.zm_mm_reminders_messages_no_longer_available_285622,
                messageCount, messageCount
            )
            fragment.alertDialog?.dismiss()
            fragment.alertDialog = AlertDialogUtil.show(fragment.requireActivity(), plurals)
        }
    }
}

internal suspend fun MMRemindersFragment.collectReminderDialogs() {
    viewModel.unavailableMessageCountFlow().collect(ReminderDialogCollector(this))
}
