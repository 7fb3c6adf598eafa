/*
 * Tests the chat list filter window, which shows its choices as an action sheet dialog fragment
 * found by ActionSheetFactory.TAG. Each open builds the sheet again and reads rows straight from
 * its list adapter. Taps go through performItemClick, and the looper is idled so the selection
 * lands and the sheet closes before the next open. One window is followed through selecting,
 * tapping again to clear, choosing another filter and clearFilter.
 */
package us.zoom.zimmsg.chatlist

import android.os.Looper
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.proguard.ActionSheetFactory
import us.zoom.proguard.UnreadFilter
import us.zoom.proguard.ZmBaseFragment
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class MMCLFilterWindowTest {
    /**
     * Built per test instance; the attached page gives show a fragment to open from.
     */
    private val activity = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
    private val page = ZmBaseFragment().also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    private fun openSheet(window: MMCLFilterWindow): ListView {
        window.show(page)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(ActionSheetFactory.TAG) as ActionSheetFactory.ActionSheet
        return sheet.requireDialog().requireViewById(android.R.id.list)
    }

    /**
     * getView with a null convert view makes a fresh row per position without laying out the list.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    private fun tap(list: ListView, position: Int) {
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tapsSelectCheckAndClearAFilter() {
        val window = MMCLFilterWindow()
        var list = openSheet(window)
        assertEquals(listOf("All", "Unread", "Favorite", "Mention"), rows(list).map { it.requireViewById<TextView>(R.id.txtLabel).text.toString() })
        // No row has an icon before a filter is chosen; afterwards only the chosen row has one.
        assertEquals(listOf(null, null, null, null), rows(list).map { it.requireViewById<ImageView>(R.id.imgIcon).drawable })

        tap(list, 1)
        assertTrue(window.selection.value is UnreadFilter)
        list = openSheet(window)
        val icons = rows(list).map { it.requireViewById<ImageView>(R.id.imgIcon).drawable }
        assertNotNull(icons[1])
        assertEquals(listOf(null, null, null), listOf(icons[0], icons[2], icons[3]))

        // Tapping the chosen row again clears both selection and selectedFilter.
        tap(list, 1)
        assertNull(window.selection.value)
        assertNull(window.selectedFilter)

        // Index 3 is Mention, going by the label order checked above.
        tap(openSheet(window), 3)
        assertEquals(R.string.zm_mm_chat_filter_mention, window.selectedFilter!!.labelRes)
        window.clearFilter()
        // Idled so any posted update lands before selection is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(window.selection.value)
    }
}
