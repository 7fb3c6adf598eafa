// Stand-in for the native messaging engine's message template service: sends robot button and
// shortcut commands in the messenger's sessions and keeps them, with the webhook callback id.
package com.belrozo.videobox.ptapp.mm

import java.util.UUID

class ZoomMessageTemplate(private val messenger: ZoomMessenger) {
    /** Each sent command: its kind, then its arguments in call order. */
    val sentCommands = mutableListOf<List<Any?>>()

    var webhookCallbackID: String? = null
        private set

    fun sendButtonCommand(
        sessionId: String?, messageId: String?, actionId: String?, robotJid: String?, value: String?,
        threadId: String?,
    ): Boolean = send(listOf("button", sessionId, messageId, actionId, robotJid, value, threadId))

    fun sendShortcutCommand(
        sessionId: String?, robotJid: String?, commandId: String?, messageId: String?, isPending: Boolean,
        appId: String?, threadId: String?, params: String?, extra: String?,
    ): Boolean = send(listOf("shortcut", sessionId, robotJid, commandId, messageId, isPending, appId, threadId, params, extra))

    fun clearWebhookCallbackID() {
        webhookCallbackID = null
    }

    /** A command for a session the messenger does not hold is refused. */
    private fun send(command: List<Any?>): Boolean {
        if (messenger.getSessionById(command[1] as String?) == null) return false
        sentCommands.add(command)
        webhookCallbackID = UUID.randomUUID().toString()
        return true
    }
}
