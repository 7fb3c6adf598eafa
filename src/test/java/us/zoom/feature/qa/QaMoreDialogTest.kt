/*
 * Tests the Q&A options sheet: each toggle's effect on the conference settings, rows locked by the
 * "changeable" part of the state, refreshes from conference events, the auto-reply row, and dialog
 * mode. open loads a conference state, shows the sheet from a host activity, builds the
 * ZmQAActivity it started and returns that activity with the sheet's view. The sheet reads and
 * writes the shared ConfSessionManager instance, so each assertion checks both the conference and
 * the view.
 */
package us.zoom.feature.qa

import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import us.zoom.proguard.ConfSessionManager
import us.zoom.proguard.QaAutoReplyFragment
import us.zoom.proguard.QaMoreDialog
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class QaMoreDialogTest {
    /**
     * Shared conference instance; open reloads it, and the sheet changes it.
     */
    private val conference = ConfSessionManager.getInstance()

    /**
     * Set by each open call; the auto-reply test pauses and resumes it to make the sheet refresh.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ZmQAActivity>

    private fun open(state: String): Pair<ZmQAActivity, View> {
        conference.load(JSONObject(state))
        val host = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
        QaMoreDialog.show(host)
        // The sheet starts ZmQAActivity through an intent, which is built here as a real activity.
        controller = Robolectric.buildActivity(ZmQAActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        ShadowLooper.idleMainLooper()
        // The fragment is found by the tag equal to QaMoreDialog's class name.
        val page = controller.get().supportFragmentManager.findFragmentByTag(QaMoreDialog::class.java.name) as QaMoreDialog
        return controller.get() to page.requireView()
    }

    private fun View.checked(id: Int) = requireViewById<CheckedTextView>(id).isChecked
    private fun View.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE
    private fun View.tap(id: Int) = requireViewById<View>(id).performClick()

    @Test
    fun togglesChangeTheConferenceAndRefusedOnesChangeNothing() {
        val (activity, view) = open("""{"qa":{"submit":true,"viewAll":true,"upvote":false,"answer":true},
            "changeable":{"answer":false}}""")
        assertTrue(view.checked(R.id.chkAllowSubmitQA) && view.shown(R.id.optionChkAllowAskQA))
        view.tap(R.id.optionAllowSubmitQA)
        // Turning off submitting clears the setting and its box, and hides the anonymous-ask row.
        assertFalse(conference.isAllowAttendeeSubmitQuestion() || view.checked(R.id.chkAllowSubmitQA))
        assertFalse(view.shown(R.id.optionChkAllowAskQA))
        // Submitting is turned on again first so the anonymous-ask row can be tapped.
        view.tap(R.id.optionAllowSubmitQA)
        view.tap(R.id.optionChkAllowAskQA)
        assertTrue(conference.isAllowAskQuestionAnonymously() && view.checked(R.id.chkAllowAskQA))
        view.tap(R.id.optionChkCanUpVote)
        assertTrue(conference.isAllowAttendeeUpvoteQuestion() && view.checked(R.id.chkCanUpVote))

        // A locked row is disabled and greyed; tapping it leaves the loaded value (true) and its
        // checked box as they were.
        assertFalse(view.requireViewById<View>(R.id.optionChkCanComment).isEnabled)
        assertEquals(activity.getColor(R.color.zm_v2_txt_secondary), view.requireViewById<TextView>(R.id.txtCanComment).currentTextColor)
        view.tap(R.id.optionChkCanComment)
        assertTrue(conference.isAllowAttendeeAnswerQuestion() && view.checked(R.id.chkCanComment))

        // Answered-only mode clears viewAll and hides the upvote and comment rows; all-questions
        // mode shows them again.
        view.tap(R.id.llAnswerQaOnly)
        assertFalse(conference.isAllowAttendeeViewAllQuestion())
        assertFalse(view.shown(R.id.optionChkCanUpVote) || view.shown(R.id.optionChkCanComment))
        view.tap(R.id.llAllQuestions)
        assertTrue(view.shown(R.id.optionChkCanUpVote) && view.shown(R.id.optionChkCanComment))
    }

    @Test
    fun statusEventsRefreshAndAUserStatusChangeCloses() {
        val (activity, view) = open("""{"qa":{"viewAll":true},"changeable":{"viewAll":false}}""")
        assertFalse(view.requireViewById<View>(R.id.llAllQuestions).isEnabled)
        // A locked choice shows its selected image at 0.3 alpha.
        assertEquals(0.3f, view.requireViewById<View>(R.id.imgSelectedAllQuestions).alpha)
        // After this conference command the anonymous-ask box reads checked, so the sheet reloaded
        // from the conference.
        conference.handleConfCmd(140)
        assertTrue(view.checked(R.id.chkAllowAskQA))
        conference.setQaSettingsAllowed(true)
        assertFalse(activity.isFinishing)
        // Allowing settings keeps the page open; withdrawing them finishes it.
        conference.setQaSettingsAllowed(false)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun autoReplyRowShowsItsStateAndOpensItsPage() {
        val (activity, view) = open("""{"autoReply":false}""")
        assertEquals("Off", view.requireViewById<TextView>(R.id.txtAutoReply).text)
        view.tap(R.id.optionAutoReply)
        // Pausing now lets the resume below refresh the row after the auto-reply page changes the
        // setting.
        controller.pause()
        val intent = shadowOf(activity).nextStartedActivity
        val page = Robolectric.buildActivity(ZmQAActivity::class.java, intent).setup().get()
        // The auto-reply page opens as the only fragment of a new ZmQAActivity.
        assertTrue(page.supportFragmentManager.fragments.single() is QaAutoReplyFragment)
        page.findViewById<View>(R.id.optionAutoReply).performClick()
        assertTrue(conference.getSimuliveWebinarAutoReplyStatus().getEnable())
        controller.resume()
        assertEquals("On", view.requireViewById<TextView>(R.id.txtAutoReply).text)

        // A second open replaces the controller; with auto-reply not allowed, the row is hidden.
        val (_, hidden) = open("""{"autoReplyAllowed":false}""")
        assertFalse(hidden.shown(R.id.optionAutoReply))
    }

    @Test
    fun asADialogItWorksTheSame() {
        conference.load(JSONObject("""{"qa":{"submit":false}}"""))
        val host = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
        // MODE_DIALOG makes the same sheet show as a dialog in ZmQAActivity.
        ZmQAActivity.show(host, QaMoreDialog::class.java.name, ZmQAActivity.MODE_DIALOG)
        val activity = Robolectric.buildActivity(ZmQAActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag(QaMoreDialog::class.java.name) as QaMoreDialog
        assertTrue(dialog.showsDialog)
        assertTrue(dialog.requireDialog().isShowing)
        // The rows live in the dialog's window, so they are looked up from its decor view.
        val view = dialog.requireDialog().window!!.decorView
        view.tap(R.id.optionAllowSubmitQA)
        assertTrue(conference.isAllowAttendeeSubmitQuestion() && view.checked(R.id.chkAllowSubmitQA))
        conference.setQaSettingsAllowed(false)
        ShadowLooper.idleMainLooper()
        // In dialog mode, withdrawing the settings removes the fragment once the looper runs.
        assertFalse(dialog.isAdded)
    }
}
