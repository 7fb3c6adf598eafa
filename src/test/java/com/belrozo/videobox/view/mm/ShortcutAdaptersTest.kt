/*
 * Checks that the app and bot shortcut adapters show each item's label and load its icon from the
 * file path given in the engine state, leaving no drawable when there is no path. It also checks
 * that ChatHeaderAdapter has a header only when built with a config, and that
 * ReminderActionComparator orders items by action.
 */
package com.belrozo.videobox.view.mm

import android.graphics.drawable.BitmapDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.belrozo.videobox.ptapp.PTApp
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.zoom.proguard.AppShortcutInfo
import us.zoom.proguard.BaseListAdapter
import us.zoom.proguard.BotShortcutInfo
import us.zoom.proguard.ChatHeaderAdapter
import us.zoom.proguard.ChatHeaderConfig
import us.zoom.proguard.ChatItemModel
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class ShortcutAdaptersTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Writes a 4 by 4 PNG to a temp file and returns its path, so the adapters have a real image
     * to decode.
     */
    private fun picture(): String {
        val file = File.createTempFile("picture", ".png")
        val bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /**
     * Renders each item into a new view and returns the pair of its label text and its icon
     * drawable.
     */
    private fun <T : ChatItemModel> rows(adapter: BaseListAdapter<T>) =
        (0 until adapter.count).map { adapter.getView(it, null, FrameLayout(context)) }
            .map { it.findViewById<TextView>(R.id.txtLabel).text.toString() to it.findViewById<ImageView>(R.id.imgIcon).drawable }

    @Test
    fun adaptersListTheirItemsWithTheirPictures() {
        PTApp.getInstance().load(JSONObject()
            .put("apps", org.json.JSONArray().put(JSONObject().put("appId", "poll").put("icon", picture())))
            .put("robots", org.json.JSONArray().put(JSONObject().put("jid", "bot@x").put("picture", picture()))))

        val apps = ReminderAppShortcutAdapter(context)
        apps.setData(listOf(AppShortcutInfo("poll", "Poll"), AppShortcutInfo("none", "No icon")))
        val appRows = rows(apps)
        assertEquals(listOf("Poll", "No icon"), appRows.map { it.first })
        assertTrue(appRows[0].second is BitmapDrawable)
        // "none" has no icon in the engine state, so its ImageView has no drawable.
        assertNull(appRows[1].second)

        val bots = ReminderBotShortcutAdapter(context)
        bots.setData(listOf(BotShortcutInfo("bot@x", "Remind", 2)))
        assertTrue(rows(bots).single().second is BitmapDrawable)

        val header = ChatHeaderAdapter<BotShortcutInfo>(context, ChatHeaderConfig("Shortcuts"))
        header.setData(listOf(BotShortcutInfo("bot@x", "Remind", 2)))
        assertTrue(header.hasHeader())
        assertTrue(rows(header).single().second is BitmapDrawable)
        // Built without a ChatHeaderConfig, the adapter reports no header.
        assertFalse(ChatHeaderAdapter<BotShortcutInfo>(context).hasHeader())
    }

    @Test
    fun reminderActionsOrderByAction() {
        // After sorting with the comparator, the actions run 1, 2, 3.
        val sorted = listOf(BotShortcutInfo("a", "c", 3), BotShortcutInfo("a", "a", 1), BotShortcutInfo("a", "b", 2))
            .sortedWith(ReminderActionComparator)
        assertEquals(listOf(1, 2, 3), sorted.map { it.action })
    }
}
