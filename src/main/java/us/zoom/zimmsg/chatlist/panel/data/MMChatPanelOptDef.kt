package us.zoom.zimmsg.chatlist.panel.data

import us.zoom.proguard.ChatListItem

/**
 * One option of the chat list panel; an option without an item is not shown.
 */
class MMChatPanelOptDef(val id: String, val item: ChatListItem?)
