/*
 * Robolectric UI tests of the scheduled drafts screen. open loads engine state with two buddy
 * chats, two group chats and the given drafts. It then adds a blank fragment to a host ZMActivity,
 * asks SimpleActivity.show to launch the drafts fragment, and builds that SimpleActivity from the
 * intent the host recorded. rows lays out the RecyclerView and reads its children, and menu clicks
 * an action-sheet item by its label. The three tests cover how rows are drawn, how sorting and the
 * reload triggers work, and what each item menu action does.
 */
package com.belrozo.videobox.fragment

import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.eventbus.ZMDraftEvent
import com.belrozo.videobox.ptapp.PTApp
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import us.zoom.proguard.ActionSheetFactory
import us.zoom.proguard.DraftsSendEvent
import us.zoom.proguard.TimeFormatter
import us.zoom.proguard.ZmBaseFragment
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class MMDraftsScheduleFragmentTest {
    /**
     * Drafts are given this time plus small offsets, so their scheduled order is fixed by the
     * offsets.
     */
    private val future = 1893456000000L
    /**
     * Noon today in the default time zone. It sorts before every future-based draft, and its row
     * shows a time formatted by formatTime.
     */
    private val todayNoon = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    private lateinit var activity: SimpleActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun draft(id: String, session: String, text: String, time: Long) =
        JSONObject().put("id", id).put("sessionId", session).put("text", text).put("scheduledTime", time)

    private fun open(drafts: JSONArray) {
        PTApp.getInstance().load(JSONObject("""{
            "chats":[{"id":"ann@x"},{"id":"ben@x","muted":true,"messages":[{"id":"t1","text":"Budget?","sender":"Ben"}]},
                {"id":"design","group":true},{"id":"launch","group":true}],
            "buddies":[{"jid":"ann@x","name":"Ann"},{"jid":"ben@x","name":"Ben"}],
            "groups":[{"id":"design","name":"Design","e2e":true},{"id":"launch","name":"Launch","room":true,"publicRoom":true}]}""")
            .put("drafts", drafts))
        val host = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
        val page = ZmBaseFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        SimpleActivity.show(page, MMDraftsScheduleFragment::class.java.name, null, 0)
        // Robolectric only records the started intent, so the activity is built from
        // nextStartedActivity by hand.
        activity = Robolectric.buildActivity(SimpleActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
    }

    private fun rows(): List<View> {
        val list = activity.requireViewById<RecyclerView>(R.id.recyclerview)
        // The RecyclerView attaches children only after it is measured and laid out, and the 4000
        // px height leaves room for every row.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Returns null for a view that is not visible, so the assertions can tell a hidden field from
     * an empty one.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    private fun contents() = rows().map { it.text(R.id.content_textview) }

    private fun menu(label: String) {
        val sheet = activity.supportFragmentManager.findFragmentByTag(ActionSheetFactory.TAG) as ActionSheetFactory.ActionSheet
        val list = sheet.requireDialog().requireViewById<ListView>(android.R.id.list)
        // first throws if no item has the label, which fails the test.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as us.zoom.proguard.ChatItemModel).label == label }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    private fun itemMenu(row: Int, label: String) {
        rows()[row].requireViewById<View>(R.id.menu_image_button).performClick()
        idle()
        menu(label)
    }

    @Test
    fun rowsShowWhatTheAdapterSets() {
        open(JSONArray()
            .put(draft("d1", "ann@x", "Slides", todayNoon).put("attachments", JSONArray()
                .put(JSONObject().put("path", "a.png").put("image", true)).put(JSONObject().put("path", "b.png").put("image", true))))
            .put(draft("d2", "design", "Logo", future + 3).put("syncState", 2))
            .put(draft("d3", "ben@x", "Numbers", future + 2).put("threadId", "t1").put("syncState", 1))
            .put(draft("d4", "launch", "Checklist", future + 1).put("errorCode", 5)
                .put("attachments", JSONArray().put(JSONObject().put("path", "c.png").put("image", true)).put(JSONObject().put("path", "d.pdf")))))
        val rows = rows()
        // Under the default MostRecent order: Logo (future + 3), Numbers (+2), Checklist (+1),
        // then Slides (today at noon).
        assertEquals(listOf("Logo", "Numbers", "Checklist", "Slides"), contents())
        // Row 0 is d2. Its syncState of 2 shows the progress indicator, and its group, design, is
        // marked e2e, so the E2E flag shows too.
        assertEquals(View.VISIBLE, rows[0].requireViewById<View>(R.id.progress_indicator).visibility)
        assertEquals(View.VISIBLE, rows[0].requireViewById<View>(R.id.imgE2EFlag).visibility)
        // Row 1 is d3. A syncState of 1 gives the local-only text, the threadId t1 in Ben's chat
        // gives the reply line, and the muted chat draws the title in the secondary colour.
        assertEquals("Saved on this device only", rows[1].text(R.id.datetime_textview))
        assertEquals("Reply to Ben", rows[1].text(R.id.replyto_textview))
        assertEquals(activity.getColor(R.color.zm_v2_txt_secondary),
            rows[1].requireViewById<View>(R.id.sessionListItemTitleView).findViewsWithText("Ben").currentTextColor)
        // Row 2 is d4. An errorCode of 5 shows the sync warning, and one image plus one pdf count
        // as "2 files".
        assertEquals("[warning] Could not sync", rows[2].text(R.id.datetime_textview))
        assertEquals("2 files", rows[2].text(R.id.file_textview))
        // Row 3 is d1. Two image attachments read "2 images". The content description joins the
        // recipient, the schedule, a blank line, the text and the attachment summary.
        assertEquals("Scheduled for " + TimeFormatter.formatTime(todayNoon), rows[3].text(R.id.datetime_textview))
        assertEquals("2 images", rows[3].text(R.id.file_textview))
        assertEquals("Recipient\nAnn\nScheduled for ${TimeFormatter.formatTime(todayNoon)}\n\nSlides\n2 images",
            rows[3].requireViewById<View>(R.id.layout).contentDescription)
        activity.requireViewById<View>(R.id.sort_button).performClick()
        idle()
        menu("Oldest first")
        // After sorting with Oldest first, d2 moves to the last row and so does the E2E flag,
        // which shows the flag follows the bound draft and not the row position.
        assertEquals(listOf(false, false, false, true),
            rows().map { it.requireViewById<View>(R.id.imgE2EFlag).visibility == View.VISIBLE })
    }

    /**
     * Returns the first TextView containing the text, and throws if there is none.
     */
    private fun View.findViewsWithText(text: String): TextView {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.first() as TextView
    }

    @Test
    fun sortOrdersRefreshAndEventsReload() {
        open(JSONArray().put(draft("d1", "ann@x", "To Ann", future + 1)).put(draft("d2", "launch", "To Launch", future + 2))
            .put(draft("d3", "ben@x", "To Ben", future + 3)))
        // With the default order, the latest scheduled time comes first.
        assertEquals(listOf("To Ben", "To Launch", "To Ann"), contents())
        // The names sorted are the session names Ann, Ben and Launch, not the draft texts.
        for ((label, expected) in listOf("Oldest first" to listOf("To Ann", "To Launch", "To Ben"),
            "A to Z" to listOf("To Ann", "To Ben", "To Launch"), "Z to A" to listOf("To Launch", "To Ben", "To Ann"))) {
            activity.requireViewById<View>(R.id.sort_button).performClick()
            idle()
            menu(label)
            assertEquals(label, expected, contents())
            // The sort button's text changes to the label just chosen.
            assertEquals(label, activity.requireViewById<TextView>(R.id.sort_button).text)
        }

        val messenger = PTApp.getInstance().getZoomMessenger()!!
        // Deleting in the engine alone leaves the list as it is. The swipe listener is read from
        // SwipeRefreshLayout's private mListener by reflection and fired to force a reload.
        messenger.deleteDraft("d1")
        val swipe = activity.requireViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        assertEquals(listOf("To Launch", "To Ben"), contents())

        messenger.deleteDraft("d2")
        // Posting REFRESH_SCHEDULE_LIST on the default EventBus also reloads the list.
        EventBus.getDefault().post(ZMDraftEvent(ZMDraftEvent.EventType.REFRESH_SCHEDULE_LIST))
        idle()
        assertEquals(listOf("To Ben"), contents())

        // Sends every draft due by future + 3, which is d3 here. The screen shows the sent toast
        // and, with no drafts left, swaps the list for the empty layout.
        messenger.sendDueScheduledDrafts(future + 3)
        idle()
        assertEquals("Scheduled message sent", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.empty_layout).visibility)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.recyclerview).visibility)
    }

    class SendEvents {
        val events = mutableListOf<DraftsSendEvent>()

        @Subscribe
        fun onEvent(event: DraftsSendEvent) {
            events += event
        }
    }

    @Test
    fun eachItemMenuActionDoesItsJob() {
        // Newest first, the rows are d1 to d5. d5 belongs to the session "gone", which is not
        // among the loaded chats.
        open(JSONArray().put(draft("d1", "ann@x", "Edit me", future + 4)).put(draft("d2", "ben@x", "Send me", future + 3))
            .put(draft("d3", "design", "Copy me", future + 2)).put(draft("d4", "launch", "Drop me", future + 1))
            .put(draft("d5", "gone", "Orphan", future)))

        // DatePicker and Calendar both count months from zero, so 4 means the same month in both,
        // and picked matches the chosen time.
        itemMenu(0, "Edit scheduled time")
        val picker = activity.supportFragmentManager.findFragmentByTag("MMDraftsScheduleFragment")!!.requireView()
        picker.requireViewById<DatePicker>(R.id.datePicker).updateDate(2031, 4, 6)
        picker.requireViewById<TimePicker>(R.id.timePicker).apply { hour = 9; minute = 30 }
        picker.requireViewById<View>(R.id.btnDone).performClick()
        idle()
        val picked = Calendar.getInstance().apply { set(2031, 4, 6, 9, 30, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // The chosen date is not today, so the row uses formatDateTime instead of formatTime.
        assertEquals("Scheduled for " + TimeFormatter.formatDateTime(activity, picked), rows()[0].text(R.id.datetime_textview))

        val sendEvents = SendEvents()
        EventBus.getDefault().register(sendEvents)
        // The subscriber is unregistered before the assertion, so only the event from this action
        // is counted. d1 has no thread, so the thread id is null.
        itemMenu(0, "Edit message")
        EventBus.getDefault().unregister(sendEvents)
        assertEquals(listOf(DraftsSendEvent("ann@x", null, "d1")), sendEvents.events)

        // Row 1 is d2. Sending it now removes it from the list.
        itemMenu(1, "Send now")
        idle()
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Edit me", "Copy me", "Drop me", "Orphan"), contents())

        // Row 1 is now d3. Copying puts its text on the clipboard and leaves the list unchanged.
        itemMenu(1, "Copy")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("Copy me", clipboard.primaryClip!!.getItemAt(0).text)

        // Cancelling d3's schedule removes it from this list.
        itemMenu(1, "Cancel schedule")
        assertEquals("Schedule cancelled", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Edit me", "Drop me", "Orphan"), contents())

        itemMenu(1, "Delete")
        // The negative button keeps d4. Only the positive button, pressed the second time, deletes
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("Edit me", "Drop me", "Orphan"), contents())
        itemMenu(1, "Delete")
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Edit me", "Orphan"), contents())

        // Tapping the draft whose session is gone shows the error dialog, and the draft is still
        // in the engine afterwards.
        rows()[1].requireViewById<View>(R.id.layout).performClick()
        idle()
        assertEquals("This chat or channel no longer exists.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(PTApp.getInstance().getZoomMessenger()!!.getDraft("d5") != null)
    }
}
