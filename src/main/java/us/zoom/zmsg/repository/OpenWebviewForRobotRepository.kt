/*
 * Routes chat app action events to the messenger or message template service supplied by the
 * injected app instance. handleEvent picks a sender by action type and then checks the payload
 * class. Types 0 and 1 send an addon command through the session looked up by id, type 2 sends a
 * button command and type 3 sends a shortcut command. Both services are fetched lazily on first
 * use, and a null service turns the call into a no-op.
 */
package us.zoom.zmsg.repository

import com.belrozo.videobox.ptapp.mm.ZoomChatSession
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate
import com.belrozo.videobox.ptapp.mm.ZoomMessenger
import us.zoom.proguard.ActionEvent
import us.zoom.proguard.ActionPayload
import us.zoom.proguard.AddonActionPayload
import us.zoom.proguard.AddonCommandData
import us.zoom.proguard.ButtonActionPayload
import us.zoom.proguard.ButtonCommandData
import us.zoom.proguard.IZoomMessengerApp
import us.zoom.proguard.ShortcutActionPayload
import us.zoom.proguard.ShortcutCommandData
import us.zoom.proguard.ShortcutRepository

class OpenWebviewForRobotRepository(private val inst: IZoomMessengerApp) : ShortcutRepository {

    /**
     * Read from inst once on first access and then cached, so later changes to inst.zoomMessenger
     * are not seen. It may be null, and each use guards it with a safe call.
     */
    private val messengerService by lazy {
        inst.zoomMessenger
    };

    private val templateService by lazy {
        inst.zoomMessageTemplate
    };

    override fun getShortcutAction(robotJid: String, actionId: String, index: Int): String? {
        return messengerService?.getChatAppShrotcutAction(robotJid, actionId, index)
    }

    // Action types 0 and 1 share the same payload kind; other types are ignored.
    override fun handleEvent(event: ActionEvent<out ActionPayload>) {
        val actionType = event.getActionType();
        val payload = event.getPayload();
        // A payload that doesn't match the class its type expects is silently dropped. For
        // example, type 2 with a ShortcutActionPayload sends nothing.
        when (actionType) {
            0, 1 -> {
                if (payload is AddonActionPayload) {
                    sendAddonCommand(payload.getCommandData());
                }
            }
            2 -> {
                if (payload is ButtonActionPayload) {
                    sendButtonCommand(payload.getCommandData());
                }
            }
            3 -> {
                if (payload is ShortcutActionPayload) {
                    sendShortcutCommand(payload.getCommandData());
                }
            }
        }
    }

    override fun clearCallbacks() {
        templateService?.clearWebhookCallbackID();
    }

    private fun sendShortcutCommand(data: ShortcutCommandData) {
        // getPendingState().get() is read here at send time, so the command carries whatever value
        // the pending state holds at this call.
        templateService?.sendShortcutCommand(data.getSessionId(), data.getRobotJid(), data.getCommandId(), data.getMessageId(), data.getPendingState().get(), data.getAppId(), data.getThreadId(), data.getParams(), data.getExtra());
    }

    private fun sendButtonCommand(data: ButtonCommandData) {
        templateService?.sendButtonCommand(data.getSessionId(), data.getMessageId(), data.getActionId(), data.getRobotJid(), data.getValue(), data.getThreadId());
    }

    private fun sendAddonCommand(data: AddonCommandData) {
        messengerService?.let {
            // An unknown session id gives a null session, and the addon command is then not sent.
            val session: ZoomChatSession? = it.getSessionById(data.getSessionId());
            session?.sendAddonCommand(data.getCommand(), data.getParams());
        }
    }
}
