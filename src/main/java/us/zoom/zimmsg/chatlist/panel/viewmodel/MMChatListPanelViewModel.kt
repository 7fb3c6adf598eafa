/*
 * Turns the repository's option list into a sorted stream of chat list items. loadOptList emits
 * the list, and each collector of getSortedItems gets it with null items dropped and the rest
 * ordered by ascending sort index. Init registers a refresh observer that triggers reloads, and
 * onCleared must unregister it.
 */
package us.zoom.zimmsg.chatlist.panel.viewmodel

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import us.zoom.proguard.ChatListItem
import us.zoom.zimmsg.chatlist.panel.data.MMCLPanelRepository
import us.zoom.zimmsg.chatlist.panel.data.MMChatPanelOptDef

class MMChatListPanelViewModel : ViewModel() {

    /**
     * Has no replay, so a list emitted before anyone collects is not delivered to later
     * collectors.
     */
    private val optListFlow = MutableSharedFlow<List<MMChatPanelOptDef>>()
    private val sortedItemsFlow = optListFlow.map { optList -> optList.mapNotNull { item -> item.item }.sortedWith(ItemComparator()) };
    private val repositoryObserver = RepositoryChangeObserver();

    fun getSortedItems(): Flow<List<ChatListItem>> {
        return sortedItemsFlow;
    }

    fun loadOptList() {
        // Runs in viewModelScope, so a pending load is cancelled when the view model is cleared.
        viewModelScope.launch { optListFlow.emit(MMCLPanelRepository.getOptList()) }
    }

    init {
        viewModelScope.launch { MMCLPanelRepository.getRefreshSignal().observeForever(repositoryObserver); };
    }

    /**
     * observeForever has no lifecycle owner, so without this removal the observer would keep this
     * view model reachable.
     */
    override fun onCleared() {
        MMCLPanelRepository.getRefreshSignal().removeObserver(repositoryObserver)
    }

    // Reloads the option list whenever the repository signals a change.
    private inner class RepositoryChangeObserver : Observer<Unit> {
        override fun onChanged(t: Unit) {
            loadOptList();
        }
    }

    companion object {
        private const val TAG = "MMChatListPanelViewModel"

    }

    private class ItemComparator : Comparator<ChatListItem> {
        override fun compare(o1: ChatListItem, o2: ChatListItem): Int {
            return compareValues(o1.getSortIndex(), o2.getSortIndex());
        }
    }
}
