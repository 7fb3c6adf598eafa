/*
 * Opens the webinar auto-reply page inside the Q&A activity in page mode. The page's check shows
 * the conference's current simulive auto-reply status and toggles it through a conference command.
 */
package us.zoom.proguard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import us.zoom.feature.qa.ZmQAActivity
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

object QaDialogNavigator {
    @JvmStatic
    fun showAutoReply(activity: ZMActivity) {
        ZmQAActivity.show(activity, QaAutoReplyFragment::class.java.name, ZmQAActivity.MODE_PAGE)
    }
}

/**
 * The simulive webinar's auto-reply switch, kept by the conference.
 */
class QaAutoReplyFragment : ZmBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.zm_qa_auto_reply, container, false)
        val check = view.findViewById<CheckedTextView>(R.id.chkAutoReply)
        val conference = ConfSessionManager.getInstance()
        // The check starts unchecked when the conference status, the auto-reply status or its
        // enable flag is missing.
        check.isChecked = conference.getDefaultConfStatus()?.getSimuliveWebinarAutoReplyStatus()?.getEnable() == true
        view.findViewById<View>(R.id.optionAutoReply).setOnClickListener {
            // Asks for the opposite of the shown state, and flips the check only when the command
            // returns true, so a refused request leaves the check as it was.
            if (conference.getConfCommandInst().setSimuliveWebinarAutoReply(!check.isChecked)) {
                check.isChecked = !check.isChecked
            }
        }
        view.findViewById<View>(R.id.btnBack).setOnClickListener { finishFragment(true) }
        return view
    }
}
