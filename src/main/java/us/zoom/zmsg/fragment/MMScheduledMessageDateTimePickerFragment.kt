/*
 * showPicker must supply the messenger app before the view is made, because onCreateView reads it
 * then; without it the pickers open at the current time and Done changes nothing. The pickers
 * start at the draft's scheduled time when it is positive, otherwise at now. Done builds the
 * picked moment and, for EDIT_TIME with a draft id, stores it on the draft; only a successful
 * store posts the update event, and the dialog closes either way.
 */
package us.zoom.zmsg.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.belrozo.videobox.eventbus.ZMDraftEvent
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import us.zoom.proguard.IZoomMessengerApp
import us.zoom.videomeetings.R

/**
 * Picks a date and time for a scheduled message; for EDIT_TIME it stores the new time on the
 * draft and tells the lists.
 */
class MMScheduledMessageDateTimePickerFragment : DialogFragment() {
    enum class ScheduleType {
        EDIT_TIME
    }

    private var scheduleType = ScheduleType.EDIT_TIME
    private var draftId: String? = null
    private var inst: IZoomMessengerApp? = null

    fun setScheduleType(type: ScheduleType) {
        scheduleType = type
    }

    fun setDraftId(draftId: String?) {
        this.draftId = draftId
    }

    fun showPicker(inst: IZoomMessengerApp, manager: FragmentManager, tag: String, fromChat: Boolean) {
        this.inst = inst
        show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.zm_scheduled_message_date_time_picker, container, false)
        val datePicker = view.findViewById<DatePicker>(R.id.datePicker)
        val timePicker = view.findViewById<TimePicker>(R.id.timePicker)
        val messenger = inst?.zoomMessenger
        val current = Calendar.getInstance()
        // A time of 0 or less counts as unscheduled and leaves the calendar at now; for example, a
        // draft whose schedule was cancelled holds 0.
        messenger?.getDraft(draftId)?.scheduledTime?.takeIf { it > 0 }?.let { current.timeInMillis = it }
        datePicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH))
        timePicker.hour = current.get(Calendar.HOUR_OF_DAY)
        timePicker.minute = current.get(Calendar.MINUTE)
        view.findViewById<View>(R.id.btnCancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btnDone).setOnClickListener {
            // DatePicker months are 0-based like Calendar's, so they pass straight through;
            // seconds and milliseconds are set to zero so the picked time falls exactly on the
            // minute.
            val picked = Calendar.getInstance().apply {
                set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.hour, timePicker.minute, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val id = draftId
            if (scheduleType == ScheduleType.EDIT_TIME && id != null &&
                messenger?.setDraftScheduledTime(id, picked.timeInMillis) == true) {
                EventBus.getDefault().post(ZMDraftEvent(ZMDraftEvent.EventType.UPDATED_SCHEDULE))
            }
            dismiss()
        }
        return view
    }
}
