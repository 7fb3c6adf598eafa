/*
 * Exercises the accessibility settings screen as a full activity opened by its own show call and
 * as a dialog fragment. Each openScreen call gives a fresh activity whose toggle state is read
 * back from storage, and the first test relies on that to show the dim-screen-share choice
 * persists in both directions. The other tests check which of back and close is visible and what
 * each does on a phone, in a dialog and on a tablet.
 */
package us.zoom.proguard

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import com.belrozo.videobox.SimpleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class AccessibilitySettingsFragmentTest {

    /** Opens the screen by its own show call from a page of a host activity. */
    private fun openScreen(): SimpleActivity {
        val host = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
        val page = ZmBaseFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // show only starts an intent on the host; the test takes it with nextStartedActivity and
        // builds that activity itself.
        AccessibilitySettingsFragment.show(page)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(SimpleActivity::class.java, intent).setup().get()
        // Runs work posted during setup before callers inspect the views.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun toggleIsStoredAndReadBackOnANewScreen() {
        // The first assertion expects an unchecked box, so the test depends on storage being empty
        // when it begins.
        val first = openScreen()
        assertFalse(first.requireViewById<CheckedTextView>(R.id.checkDimScreenShareVideo).isChecked)
        first.requireViewById<View>(R.id.optionDimScreenShareVideo).performClick()
        assertTrue(first.requireViewById<CheckedTextView>(R.id.checkDimScreenShareVideo).isChecked)

        val second = openScreen()
        assertTrue(second.requireViewById<CheckedTextView>(R.id.checkDimScreenShareVideo).isChecked)
        second.requireViewById<View>(R.id.optionDimScreenShareVideo).performClick()
        // A third fresh screen sees the second screen's click, so turning the option off is stored
        // too.
        assertFalse(openScreen().requireViewById<CheckedTextView>(R.id.checkDimScreenShareVideo).isChecked)
    }

    @Test
    fun backFinishesTheActivityOnAPhone() {
        val activity = openScreen()
        // With phone qualifiers close is gone and back ends the whole activity.
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.btnClose).visibility)
        activity.requireViewById<View>(R.id.btnBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun asADialogCloseReplacesBackAndDismisses() {
        val host = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
        val dialog = AccessibilitySettingsFragment().apply {
            // SHOW_AS_DIALOG hides back, and close then dismisses only the dialog while the host
            // activity keeps running.
            arguments = Bundle().apply { putBoolean("SHOW_AS_DIALOG", true) }
        }
        dialog.show(host.supportFragmentManager, "accessibility")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        assertEquals(View.GONE, view.requireViewById<View>(R.id.btnBack).visibility)
        view.requireViewById<View>(R.id.btnClose).performClick()
        // Dismissal runs through a fragment transaction, so the looper is idled before isAdded is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
        assertFalse(host.isFinishing)
    }

    @Test
    @Config(qualifiers = "sw720dp-w1024dp-h768dp")
    fun onATabletBackSendsTheCloseRouteToTheContainer() {
        val activity = openScreen()
        val title = activity.requireViewById<TextView>(R.id.txtTitle)
        // The tablet qualifiers are expected to give the title the primary text color.
        assertEquals(activity.getColor(R.color.zm_v2_txt_primary), title.currentTextColor)
        activity.requireViewById<View>(R.id.btnBack).performClick()
        // Lets any posted close work run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
