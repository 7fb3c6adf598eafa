/*
 * Feeds action events to the repository and checks where each lands: add-on commands reach the
 * chat session, and button and shortcut commands reach the message template. PTApp is loaded first
 * with one chat and one robot shortcut, so session s1 and the poll commands resolve. The test ends
 * by reading shortcut commands by index and clearing the webhook callback.
 */
package us.zoom.zmsg.repository

import com.belrozo.videobox.ptapp.PTApp
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.zoom.proguard.ActionEvent
import us.zoom.proguard.AddonActionPayload
import us.zoom.proguard.AddonCommandData
import us.zoom.proguard.ButtonActionPayload
import us.zoom.proguard.ButtonCommandData
import us.zoom.proguard.ChatSessionProvider
import us.zoom.proguard.ShortcutActionPayload
import us.zoom.proguard.ShortcutCommandData

@RunWith(RobolectricTestRunner::class)
class OpenWebviewForRobotRepositoryTest {

    @Test
    fun eachActionReachesTheEngineOrTheTemplate() {
        PTApp.getInstance().load(JSONObject("""{"chats":[{"id":"s1","name":"Team"}],
            "robots":[{"jid":"bot@x","shortcuts":[{"actionId":"poll","commands":["/poll new","/poll end"]}]}]}"""))
        val repository = OpenWebviewForRobotRepository(ChatSessionProvider.getMessengerInst())
        val messenger = PTApp.getInstance().getZoomMessenger()!!
        val template = PTApp.getInstance().getZoomMessageTemplate()!!
        val addon = AddonActionPayload(AddonCommandData("s1", "open", "{}"))
        val button = ButtonActionPayload(ButtonCommandData("s1", "m1", "ok", "bot@x", "yes", "t1"))
        val shortcut = ShortcutActionPayload(ShortcutCommandData("s1", "bot@x", "poll", "m2", AtomicBoolean(true), "app", "t2", "p", "e"))

        // Only the pairs 0 with add-on, 2 with button and 3 with shortcut leave a record; the
        // swapped pairs and type 4 add nothing to either list checked below.
        repository.handleEvent(ActionEvent(0, addon))
        repository.handleEvent(ActionEvent(1, AddonActionPayload(AddonCommandData("gone", "open", "{}"))))
        repository.handleEvent(ActionEvent(2, button))
        repository.handleEvent(ActionEvent(3, shortcut))
        repository.handleEvent(ActionEvent(2, shortcut))
        repository.handleEvent(ActionEvent(3, addon))
        repository.handleEvent(ActionEvent(4, button))

        assertEquals(listOf("open" to "{}"), messenger.getSessionById("s1")!!.sentAddonCommands)
        // The template records the command kind and every field in order, with the AtomicBoolean
        // as its value, true.
        assertEquals(listOf(
            listOf("button", "s1", "m1", "ok", "bot@x", "yes", "t1"),
            listOf("shortcut", "s1", "bot@x", "poll", "m2", true, "app", "t2", "p", "e"),
        ), template.sentCommands)

        // Indexes into the robot's loaded command list: 1 gives the second entry, and 2 is past
        // the end, so null.
        assertEquals("/poll end", repository.getShortcutAction("bot@x", "poll", 1))
        assertNull(repository.getShortcutAction("bot@x", "poll", 2))
        // Set by the time the events are handled; clearCallbacks removes it.
        assertNotNull(template.webhookCallbackID)
        repository.clearCallbacks()
        assertNull(template.webhookCallbackID)
    }
}
