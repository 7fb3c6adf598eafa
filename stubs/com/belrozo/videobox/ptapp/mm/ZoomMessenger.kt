// Stand-in for the native messaging engine's messenger: chats with their messages, reminders on
// messages, robots and chat apps with their shortcuts, held in memory from the engine data.
package com.belrozo.videobox.ptapp.mm

import org.json.JSONArray
import org.json.JSONObject

class ZoomMessenger(state: JSONObject) {
    val deepLinkManager = DeepLinkManager()

    private val sessions = LinkedHashMap<String, ZoomChatSession>()

    /** Each chat's messages: session id -> message id -> text. */
    private val messages = HashMap<String, MutableMap<String, String>>()

    private val reminders = ArrayList<ReminderInfo>()

    /** robot jid -> shortcut action id -> the action's commands. */
    private val shortcutActions = HashMap<String, Map<String, List<String>>>()

    /** robot jid or app id -> its local picture. */
    private val pictures = HashMap<String, String>()

    init {
        state.objects("chats").forEach {
            val session = ZoomChatSession(it.getString("id"), it.optString("name"), it.optBoolean("group"))
            sessions[session.getSessionId()] = session
            messages[session.getSessionId()] = it.objects("messages").associateTo(LinkedHashMap()) { message ->
                message.getString("id") to message.optString("text")
            }
        }
        state.objects("reminders").forEach {
            reminders.add(ReminderInfo(it.getString("sessionId"), it.getString("messageId"), it.getLong("remindTime")))
        }
        state.objects("robots").forEach { robot ->
            val jid = robot.getString("jid")
            robot.optString("picture").takeIf { it.isNotEmpty() }?.let { pictures[jid] = it }
            shortcutActions[jid] = robot.objects("shortcuts").associate { shortcut ->
                val commands = shortcut.optJSONArray("commands") ?: JSONArray()
                shortcut.getString("actionId") to List(commands.length()) { commands.getString(it) }
            }
        }
        state.objects("apps").forEach { app ->
            app.optString("icon").takeIf { it.isNotEmpty() }?.let { pictures[app.getString("appId")] = it }
        }
    }

    /** The text of a message, or null when the message no longer exists. */
    fun getMessageText(sessionId: String, messageId: String): String? = messages[sessionId]?.get(messageId)

    /** Deleting a message (by its sender, on another device) leaves reminders on it behind. */
    fun deleteMessage(sessionId: String, messageId: String): Boolean = messages[sessionId]?.remove(messageId) != null

    fun getReminders(): List<ReminderInfo> = reminders.toList()

    fun removeReminder(sessionId: String, messageId: String): Boolean =
        reminders.removeAll { it.sessionId == sessionId && it.messageId == messageId }

    fun getSessionById(sessionId: String?): ZoomChatSession? = sessions[sessionId]

    fun getChatAppShrotcutAction(robotJid: String, actionId: String, index: Int): String? =
        shortcutActions[robotJid]?.get(actionId)?.getOrNull(index)

    fun getChatAppShortcutPicture(id: String): String? = pictures[id]
}

class ReminderInfo(val sessionId: String, val messageId: String, val remindTime: Long)

internal fun JSONObject.objects(name: String): List<JSONObject> {
    val array = optJSONArray(name) ?: return emptyList()
    return List(array.length()) { array.getJSONObject(it) }
}
