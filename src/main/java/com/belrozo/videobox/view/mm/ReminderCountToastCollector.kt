/*
 * Reads each integer from the view model's toast flow as a string resource id and shows that text
 * as a long toast.
 */
package com.belrozo.videobox.view.mm

import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import us.zoom.proguard.ToastUtil

private class ReminderCountToastCollector(private val fragment: MMRemindersFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        showCountToast(value)
    }

    private fun showCountToast(messageResId: Int) {
        val msg = fragment.getString(messageResId)
        ToastUtil.showToast(msg, Toast.LENGTH_LONG)
    }
}

/**
 * Suspends until the flow completes, so the caller's coroutine scope decides how long toasts keep
 * appearing.
 */
internal suspend fun MMRemindersFragment.collectReminderCountToasts() {
    viewModel.toastMessageFlow()
        .collect(ReminderCountToastCollector(this))
}
