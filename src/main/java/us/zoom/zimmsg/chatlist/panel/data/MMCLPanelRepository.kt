/*
 * A process-wide holder for the panel's option list: setOptList replaces the list and posts to
 * refreshSignal, and observers of that signal reload the options through getOptList.
 */
package us.zoom.zimmsg.chatlist.panel.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import us.zoom.proguard.ChatListItem
import us.zoom.videomeetings.R

/**
 * The chat list panel's options; a change of them raises the refresh signal.
 */
object MMCLPanelRepository {
    private val refreshSignal = MutableLiveData<Unit>()

    private var optList: List<MMChatPanelOptDef> = listOf(
        MMChatPanelOptDef("reminders", ChatListItem(R.string.zm_mm_chat_panel_reminders, 1)),
        MMChatPanelOptDef("drafts", ChatListItem(R.string.zm_mm_chat_panel_drafts, 0)),
        MMChatPanelOptDef("starred", ChatListItem(R.string.zm_mm_chat_panel_starred, 2)),
    )

    fun getOptList(): List<MMChatPanelOptDef> = optList

    fun setOptList(list: List<MMChatPanelOptDef>) {
        optList = list
        // postValue may be called from any thread; observers hear on the main thread, and several
        // posts before delivery arrive as one.
        refreshSignal.postValue(Unit)
    }

    fun getRefreshSignal(): LiveData<Unit> = refreshSignal
}
