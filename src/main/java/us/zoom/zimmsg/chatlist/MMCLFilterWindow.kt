/*
 * Shows an action sheet listing four chat filters and publishes the user's single choice through
 * LiveData. The ChatFilter objects in filterList carry the selected flags, and both buildItems and
 * toggleFilter use them. Because show builds new items from these flags, the check mark follows
 * the last choice. A tapped row goes through toggleFilter, which keeps at most one filter selected
 * and posts either the new filter or null.
 */
package us.zoom.zimmsg.chatlist

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import us.zoom.proguard.ActionSheetFactory
import us.zoom.proguard.AllFilter
import us.zoom.proguard.AppShortcutUtils
import us.zoom.proguard.BaseListAdapter
import us.zoom.proguard.ChatFilter
import us.zoom.proguard.ChatItemModel
import us.zoom.proguard.ChatSessionProvider
import us.zoom.proguard.FavoriteFilter
import us.zoom.proguard.MentionFilter
import us.zoom.proguard.UnreadFilter
import us.zoom.proguard.ZmBaseFragment
import us.zoom.videomeetings.R

class MMCLFilterWindow {
    /**
     * Built once for each window, so the selected flags last across show calls.
     */
    private val filterList: List<ChatFilter> by lazy {
        listOf(
            AllFilter(),
            UnreadFilter(),
            FavoriteFilter(),
            MentionFilter()
        )
    }

    private val mutableSelection = MutableLiveData<ChatFilter?>()
    val selection: LiveData<ChatFilter?> = mutableSelection

    /**
     * Set only by toggleFilter and kept equal to the filter whose flag is true, or null when no
     * flag is true.
     */
    var selectedFilter: ChatFilter? = null
        private set

    fun show(fragment: ZmBaseFragment) {
        // With no context attached, nothing is built or shown.
        val context = fragment.context ?: return
        val adapter = FilterAdapter(context).apply {
            setData(buildItems(context))
        }
        val fragmentManager = fragment.getFragmentManagerByType(ZmBaseFragment.FRAGMENT_MANAGER_ACTIVITY)
        val sheet = ActionSheetFactory.newBuilder(context)
            .setAdapter(adapter) { _, position ->
                onItemClicked(adapter, position)
            }
            .build()
        // If no fragment manager is found, the sheet is built but never shown.
        if (fragmentManager != null) {
            sheet.show(fragmentManager)
        }
    }

    private fun onItemClicked(adapter: FilterAdapter, position: Int) {
        val item = adapter.getItem(position) ?: return
        // The cast holds because the adapter only receives FilterItems from buildItems.
        toggleFilter((item as FilterItem).filter)
    }

    private fun buildItems(context: Context): MutableList<FilterItem> {
        val list = mutableListOf<FilterItem>()
        filterList.forEach { filter ->
            list.add(
                FilterItem(filter).apply {
                    label = context.getString(filter.labelRes)
                    setShowIcon(true)
                    // Only the selected filter gets the check icon, with its label as the content
                    // description.
                    if (filter.selected) {
                        setIconContentDescription(label)
                        setIconRes(R.drawable.ic_zm_menu_icon_check)
                    } else {
                        setIconContentDescription(null)
                        setIconRes(-1)
                    }
                }
            )
        }
        return list
    }

    /**
     * Toggling the current filter deselects it, so observers get null. This does nothing when no
     * filter is selected.
     */
    fun clearFilter() {
        selectedFilter?.let {
            toggleFilter(it)
        }
    }

    // Picking the already selected filter clears the selection.
    private fun toggleFilter(filter: ChatFilter) {
        selectedFilter = if (filter.selected) {
            null
        } else {
            filter
        }
        // Clearing every flag first keeps at most one filter marked. For example, with Unread
        // selected, picking Favorite leaves Favorite as the only true flag. Picking Favorite again
        // posts null.
        filterList.forEach { it.selected = false }
        selectedFilter?.selected = true
        // postValue hands the value to the main thread, so observers may see it only after this
        // returns.
        mutableSelection.postValue(selectedFilter)
    }

    private class FilterItem(val filter: ChatFilter) : ChatItemModel()

    class FilterAdapter(context: Context) : BaseListAdapter<ChatItemModel>(context) {
        override fun getChatAppShortCutPicture(obj: Any?): String {
            return AppShortcutUtils.getChatAppShortCutPicture(ChatSessionProvider.getMessengerInst(), obj)
        }
    }
}
