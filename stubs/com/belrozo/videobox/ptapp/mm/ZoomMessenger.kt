// Stand-in for the native messaging engine's messenger: chats with their messages, buddies, groups,
// drafts (scheduled or not), reminders on messages, robots and chat apps with their shortcuts, held
// in memory from the engine data; it sends drafts into their chats.
package com.belrozo.videobox.ptapp.mm

import com.belrozo.videobox.ptapp.ZMsgProtos
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class ZoomMessenger(state: JSONObject) {
    val deepLinkManager = DeepLinkManager()

    private val sessions = LinkedHashMap<String, ZoomChatSession>()

    /** Each chat's messages: session id -> message id -> text. */
    private val messages = HashMap<String, MutableMap<String, String>>()

    /** Each chat's message senders: session id -> message id -> sender name. */
    private val senders = HashMap<String, Map<String, String>>()

    private val buddies = HashMap<String, ZoomBuddy>()

    private val groups = HashMap<String, ZoomGroup>()

    private val mutedSessions = HashSet<String>()

    private val drafts = LinkedHashMap<String, ZMsgProtos.DraftItemInfo>()

    private val draftListeners = CopyOnWriteArrayList<DraftListener>()

    private var connected = state.optBoolean("connected", true)

    val threadDataProvider = ThreadDataProvider()

    /** What the engine tells of drafts. */
    interface DraftListener {
        fun onScheduledDraftSent(draftId: String)
    }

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
            senders[session.getSessionId()] = it.objects("messages").associate { message ->
                message.getString("id") to message.optString("sender")
            }
            if (it.optBoolean("muted")) mutedSessions.add(session.getSessionId())
        }
        state.objects("buddies").forEach {
            buddies[it.getString("jid")] = ZoomBuddy(it.getString("jid"), it.optString("name"), it.optBoolean("robot"),
                it.optBoolean("external"), it.optBoolean("roomContact"), it.optInt("accountStatus"))
        }
        state.objects("groups").forEach {
            groups[it.getString("id")] = ZoomGroup(it.getString("id"), it.optString("name"), it.optBoolean("room"),
                it.optBoolean("publicRoom"), it.optBoolean("announcement"), it.optBoolean("pmc"),
                it.optBoolean("pmcRecurring"), it.optBoolean("e2e"))
        }
        state.objects("drafts").forEach { drafts[it.getString("id")] = draftOf(it) }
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

    fun isConnectionGood(): Boolean = connected

    fun getBuddyWithJID(jid: String?): ZoomBuddy? = buddies[jid]

    fun getGroupById(groupId: String?): ZoomGroup? = groups[groupId]

    fun isSessionMuted(sessionId: String?): Boolean = sessionId in mutedSessions

    fun addDraftListener(listener: DraftListener) {
        draftListeners.addIfAbsent(listener)
    }

    fun removeDraftListener(listener: DraftListener) {
        draftListeners.remove(listener)
    }

    fun getDraft(draftId: String?): ZMsgProtos.DraftItemInfo? = drafts[draftId]

    fun getScheduledDrafts(): List<ZMsgProtos.DraftItemInfo> = drafts.values.filter { it.scheduledTime > 0 }

    fun setDraftScheduledTime(draftId: String, scheduledTime: Long): Boolean {
        val draft = drafts[draftId] ?: return false
        drafts[draftId] = draft.toBuilder().setScheduledTime(scheduledTime).setLastEditTime(System.currentTimeMillis()).build()
        return true
    }

    fun deleteDraft(draftId: String): Boolean = drafts.remove(draftId) != null

    /** Sends the draft into its chat: it becomes a message there and is no longer a draft. */
    fun sendDraft(draftId: String): Boolean {
        if (!connected) return false
        val draft = drafts[draftId] ?: return false
        val chat = messages[draft.sessionId] ?: return false
        chat["sent-$draftId"] = draft.draft
        drafts.remove(draftId)
        return true
    }

    /** The server's clock reached these scheduled drafts: each is sent and the app is told. */
    fun sendDueScheduledDrafts(now: Long) {
        getScheduledDrafts().filter { it.scheduledTime <= now }.forEach { draft ->
            if (sendDraft(draft.draftId)) draftListeners.forEach { it.onScheduledDraftSent(draft.draftId) }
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

    inner class ThreadDataProvider {
        /** The thread's first message, or null when the thread is gone. */
        fun getMessagePtr(sessionId: String?, threadId: String?): ThreadMessage? {
            val text = messages[sessionId]?.get(threadId) ?: return null
            return ThreadMessage(text, senders[sessionId]?.get(threadId).orEmpty())
        }
    }

    private fun draftOf(json: JSONObject): ZMsgProtos.DraftItemInfo {
        val style = ZMsgProtos.FontStyle.newBuilder()
        json.objects("styles").forEach {
            style.addItem(ZMsgProtos.FontStyleItem.newBuilder().setType(it.getInt("type"))
                .setStartpos(it.getInt("start")).setEndpos(it.getInt("end")))
        }
        val draft = ZMsgProtos.DraftItemInfo.newBuilder().setDraftId(json.getString("id"))
            .setSessionId(json.getString("sessionId")).setDraft(json.optString("text"))
            .setLastEditTime(json.optLong("lastEditTime")).setScheduledTime(json.optLong("scheduledTime"))
            .setSyncState(json.optInt("syncState")).setErrorCode(json.optInt("errorCode"))
        json.optString("threadId").takeIf { it.isNotEmpty() }?.let { draft.setThreadId(it) }
        if (style.itemCount > 0) draft.setFontStyle(style)
        json.objects("attachments").forEach {
            draft.addAttachment(ZMsgProtos.DraftAttachment.newBuilder().setFilePath(it.getString("path"))
                .setIsImage(it.optBoolean("image")))
        }
        return draft.build()
    }
}

class ThreadMessage(val text: String, val senderName: String)

class ZoomBuddy(
    private val jid: String, private val screenName: String, val isRobot: Boolean, val isExternalUser: Boolean,
    val isZoomRoomContact: Boolean, val accountStatus: Int,
) {
    fun getJid(): String = jid

    fun getScreenName(): String = screenName
}

class ZoomGroup(
    private val groupId: String, private val groupName: String, val isRoom: Boolean, val isPublicRoom: Boolean,
    val isAnnouncement: Boolean, val isPMC: Boolean, val isPMCRecurring: Boolean, val isE2E: Boolean,
) {
    fun getGroupId(): String = groupId

    fun getGroupName(): String = groupName
}

class ReminderInfo(val sessionId: String, val messageId: String, val remindTime: Long)

internal fun JSONObject.objects(name: String): List<JSONObject> {
    val array = optJSONArray(name) ?: return emptyList()
    return List(array.length()) { array.getJSONObject(it) }
}
