/*
 * Loads a chat with three messages and three reminders, one of which points to a message id that
 * does not exist. It opens MMRemindersFragment from a host page and builds the SimpleActivity it
 * starts. The test checks that reminders are listed by remind time and that a dialog gives the
 * count of unavailable ones. Resuming with an unchanged count does not show the dialog again,
 * while a new count replaces it. Removing a reminder from a row updates the list.
 */
package com.belrozo.videobox.view.mm

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.ptapp.PTApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import us.zoom.proguard.ZmBaseFragment
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class MMRemindersFragmentTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun latestDialogMessage(): String =
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun listsLiveRemindersAndTellsOfUnavailableOnes() {
        PTApp.getInstance().load(JSONObject("""{
            "chats":[{"id":"s1","messages":[{"id":"m1","text":"Ship it"},{"id":"m2","text":"Review"},{"id":"m3","text":"Lunch"}]}],
            "reminders":[{"sessionId":"s1","messageId":"m2","remindTime":2000},{"sessionId":"s1","messageId":"m1","remindTime":1000},
                {"sessionId":"s1","messageId":"gone","remindTime":3000}]}"""))
        val host = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
        val page = ZmBaseFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        MMRemindersFragment.show(page)
        val controller = Robolectric.buildActivity(SimpleActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        idle()
        val activity = controller.get()
        val list = activity.requireViewById<LinearLayout>(R.id.reminderList)
        fun texts() = (0 until list.childCount).map { list.getChildAt(it).requireViewById<TextView>(R.id.txtMessage).text.toString() }

        // m1 (time 1000) is listed before m2 (time 2000). The reminder for "gone" is left out and
        // counted in the dialog instead.
        assertEquals(listOf("Ship it", "Review"), texts())
        assertEquals("1 message with a reminder is no longer available", latestDialogMessage())
        val first = ShadowAlertDialog.getLatestAlertDialog()
        // Pausing and resuming with the same unavailable count leaves the same dialog as the
        // latest one.
        controller.pause().resume()
        idle()
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog())

        // Once m2 is deleted, two reminders are unavailable. On resume the old dialog is dismissed
        // and a new count is shown.
        PTApp.getInstance().getZoomMessenger()!!.deleteMessage("s1", "m2")
        controller.pause().resume()
        idle()
        assertEquals(listOf("Ship it"), texts())
        assertEquals("2 messages with reminders are no longer available", latestDialogMessage())
        assertFalse(first.isShowing)
        val second = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

        // The reminders for m2 and gone are removed in the engine, then m1's remove button is
        // pressed. The list empties and the empty text shows, but no new dialog appears and the
        // second one stays showing.
        PTApp.getInstance().getZoomMessenger()!!.removeReminder("s1", "m2")
        PTApp.getInstance().getZoomMessenger()!!.removeReminder("s1", "gone")
        list.getChildAt(0).requireViewById<View>(R.id.btnRemove).performClick()
        idle()
        assertEquals("Reminder removed", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), texts())
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.txtEmpty).visibility)
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(second.isShowing)
    }
}
