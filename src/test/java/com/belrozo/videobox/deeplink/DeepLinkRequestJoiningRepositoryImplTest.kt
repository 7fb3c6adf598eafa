/*
 * Checks how the deep-link request repository routes engine callbacks to its four flows. The test
 * loads an empty engine state, builds the repository on the messenger and calls init. It then
 * collects each flow on a main-dispatcher coroutine and records every emission as a line of text.
 * The last int passed to onJoinRequest chooses the flow, and onJoinRequestUpdate is checked with
 * known ids, unknown ids and null inputs. After release, nothing more is delivered.
 */
package com.belrozo.videobox.deeplink

import android.os.Looper
import com.belrozo.videobox.ptapp.IMProtos
import com.belrozo.videobox.ptapp.PTApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.proguard.ChatSessionProvider

@RunWith(RobolectricTestRunner::class)
class DeepLinkRequestJoiningRepositoryImplTest {
    /**
     * Under Robolectric, Dispatchers.Main runs on the main looper, so the collectors only run when
     * the looper is idled. tearDown cancels the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Each entry is the flow name, the message id, the time and the owner's display name.
     */
    private val received = mutableListOf<String>()

    @After
    fun tearDown() = scope.cancel()

    private fun collect(name: String, flow: Flow<IMProtos.GroupCallBackInfo>) {
        scope.launch { flow.collect { received += "$name ${it.msgID} ${it.tm} ${it.actionOwner.displayName}" } }
    }

    /**
     * Builds a request for group1 with the given id and time, owned by Ann.
     */
    private fun request(id: String, time: Long) = IMProtos.GroupCallBackInfo.newBuilder()
        .setGroupID("group1").setMsgID(id).setTm(time)
        .setActionOwner(IMProtos.BuddyUserInfo.newBuilder().setJid("ann@x").setDisplayName("Ann")).build()

    @Test
    fun engineCallbacksReachTheirFlowsUntilRelease() {
        PTApp.getInstance().load(JSONObject())
        val repository = DeepLinkRequestJoiningRepositoryImpl(ChatSessionProvider.getMessengerInst())
        repository.init()
        collect("join", repository.getJoinFlow())
        collect("update", repository.getUpdateFlow())
        collect("dismiss", repository.getDismissFlow())
        collect("action", repository.getActionFlow())
        // Idling here starts the collectors before the engine emits anything, so no early callback
        // is lost.
        shadowOf(Looper.getMainLooper()).idle()
        val engine = PTApp.getInstance().getZoomMessenger()!!.deepLinkManager

        // Codes 15 to 18 each reach exactly one flow: join, update, dismiss and action. The
        // request sent with 19 reaches none of them, as the assertion that follows expects.
        engine.onJoinRequest(request("r1", 100), 15)
        engine.onJoinRequest(request("r2", 200), 16)
        engine.onJoinRequest(request("r3", 300), 17)
        engine.onJoinRequest(request("r4", 400), 18)
        engine.onJoinRequest(request("r5", 500), 19)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("join r1 100 Ann", "update r2 200 Ann", "dismiss r3 300 Ann", "action r4 400 Ann"), received)

        received.clear()
        // Only the first two calls produce output. For r1 with 16, the update keeps the time 100
        // from the earlier r1 request but takes Bob as owner. The unknown id with 17 gives a
        // dismiss that carries time 900. Code 15, a null jid and a null group each give nothing.
        engine.onJoinRequestUpdate("group1", "r1", 900, 950, 16, "bob@x", "Bob")
        engine.onJoinRequestUpdate("group1", "unseen", 900, 950, 17, "bob@x", "Bob")
        engine.onJoinRequestUpdate("group1", "r1", 900, 950, 15, "bob@x", "Bob")
        engine.onJoinRequestUpdate("group1", "r1", 900, 950, 16, null, "Bob")
        engine.onJoinRequestUpdate(null, "r1", 900, 950, 16, "bob@x", "Bob")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("update r1 100 Bob", "dismiss unseen 900 Bob"), received)

        received.clear()
        // Once release has run, a join request that would otherwise reach the join flow is no
        // longer collected.
        repository.release()
        engine.onJoinRequest(request("r6", 600), 15)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), received)
    }
}
