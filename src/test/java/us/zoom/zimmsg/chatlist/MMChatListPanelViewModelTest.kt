/*
 * Checks that the panel view model's sorted item flow emits after loadOptList and again when the
 * repository's option list is replaced. A collector on a Main-dispatcher scope records each
 * emission's sort indexes, and idling the Robolectric main looper runs it. The scope is cancelled
 * at the end so the collection stops.
 */
package us.zoom.zimmsg.chatlist

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.proguard.ChatListItem
import us.zoom.zimmsg.chatlist.panel.data.MMCLPanelRepository
import us.zoom.zimmsg.chatlist.panel.data.MMChatPanelOptDef
import us.zoom.zimmsg.chatlist.panel.viewmodel.MMChatListPanelViewModel

@RunWith(RobolectricTestRunner::class)
class MMChatListPanelViewModelTest {

    @Test
    fun emitsItemsSortedBySortIndexAndAgainOnRefresh() {
        val viewModel = MMChatListPanelViewModel()
        val emitted = mutableListOf<List<Int>>()
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch { viewModel.getSortedItems().collect { items -> emitted += items.map { it.getSortIndex() } } }
        shadowOf(Looper.getMainLooper()).idle()

        viewModel.loadOptList()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one emission: nothing before loadOptList, then the default list with indexes 0,
        // 1 and 2.
        assertEquals(listOf(listOf(0, 1, 2)), emitted)

        // The entry with a null item is missing from the next emission, and the other two come out
        // in index order: 7 and 3 give 3, 7.
        MMCLPanelRepository.setOptList(listOf(
            MMChatPanelOptDef("a", ChatListItem(1, 7)),
            MMChatPanelOptDef("hidden", null),
            MMChatPanelOptDef("b", ChatListItem(2, 3)),
        ))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7, 3).sorted(), emitted.last())
        scope.cancel()
    }
}
