/*
 * Shows the user's reminders as rows built by hand inside a LinearLayout. The view model is
 * reloaded on every resume, and while the view is started, three coroutines run
 * collectReminderStates, collectReminderCountToasts and collectReminderDialogs. showReminders
 * rebuilds every row, and each row's remove button asks the view model to delete that reminder.
 * The companion show opens the page inside SimpleActivity.
 */
package com.belrozo.videobox.view.mm

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrozo.videobox.SimpleActivity
import kotlinx.coroutines.launch
import us.zoom.proguard.TimeFormatter
import us.zoom.proguard.ZmBaseFragment
import us.zoom.videomeetings.R

/**
 * The user's reminders: each row its message and reminder time, with a remove button.
 */
class MMRemindersFragment : ZmBaseFragment() {
    internal lateinit var viewModel: MMRemindersViewModel

    /**
     * Kept so onDestroyView can dismiss it; a dialog left open after the view is gone would leak
     * its window.
     */
    internal var alertDialog: AlertDialog? = null

    private var listView: LinearLayout? = null
    private var emptyView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to this fragment, so the same view model and its state outlive a recreated view.
        viewModel = ViewModelProvider(this)[MMRemindersViewModel::class.java]
        val view = inflater.inflate(R.layout.zm_mm_reminders, container, false)
        listView = view.findViewById(R.id.reminderList)
        emptyView = view.findViewById(R.id.txtEmpty)
        view.findViewById<View>(R.id.btnBack).setOnClickListener { finishFragment(true) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Cancels the three collectors when the view stops and restarts them when it starts
            // again, so no update touches the views while they are stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectReminderStates() }
                launch { collectReminderCountToasts() }
                launch { collectReminderDialogs() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up reminders that changed while the page was hidden.
        viewModel.loadReminders()
    }

    override fun onDestroyView() {
        alertDialog?.dismiss()
        alertDialog = null
        super.onDestroyView()
    }

    internal fun showReminders(reminders: List<MMReminderItem>) {
        // listView is null before onCreateView, so a call at that point does nothing.
        val list = listView ?: return
        // Rows are rebuilt each time; an empty list leaves no rows and shows the empty text
        // instead.
        list.removeAllViews()
        val inflater = LayoutInflater.from(list.context)
        reminders.forEach { item ->
            val row = inflater.inflate(R.layout.zm_mm_reminder_item, list, false)
            row.findViewById<TextView>(R.id.txtMessage).text = item.text
            row.findViewById<TextView>(R.id.txtTime).text = TimeFormatter.formatDateTime(list.context, item.remindTime)
            // The click captures this row's item; a successful remove makes the view model reload
            // and publish a new list.
            row.findViewById<Button>(R.id.btnRemove).setOnClickListener { viewModel.removeReminder(item) }
            list.addView(row)
        }
        emptyView?.visibility = if (reminders.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun show(fragment: Fragment) {
            // Request code 0 and null arguments, which SimpleActivity turns into an empty Bundle.
            SimpleActivity.show(fragment, MMRemindersFragment::class.java.name, null, 0)
        }
    }
}
