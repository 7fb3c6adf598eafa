/*
 * Shows chat drafts or scheduled messages as RecyclerView rows and lets the user pick rows in an
 * edit mode. Callers give the list through setItems and then call restoreItem, removeItem, setMode
 * or toggleSelectAll, and each of these sends the matching RecyclerView notification. Binding a
 * row runs in a fixed order: click actions, background, avatar and title, text details, and
 * finally the accessibility summary, which reads the text the earlier steps wrote. Selection is
 * kept in a set that is separate from the list, and every change to it is reported through the
 * listener as a selected count and a total count.
 */
package com.belrozo.videobox.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.belrozo.videobox.model.ZmBuddyMetaInfo
import com.belrozo.videobox.ptapp.ZMsgProtos
import com.belrozo.videobox.view.AvatarView
import com.belrozo.videobox.view.EmojiTextView
import java.lang.ref.WeakReference
import us.zoom.proguard.AppShortcutUtils
import us.zoom.proguard.BuddyTitleInfo
import us.zoom.proguard.ChatFragmentFactory
import us.zoom.proguard.ChatSessionProvider
import us.zoom.proguard.FontStyleFormatter
import us.zoom.proguard.IDraftItem
import us.zoom.proguard.SessionTitleInfo
import us.zoom.proguard.StringHelper
import us.zoom.proguard.TextDrawableHelper
import us.zoom.proguard.TimeFormatter
import us.zoom.videomeetings.R
import us.zoom.zmsg.view.ZMSimpleEmojiTextView
import us.zoom.zmsg.view.ZmSessionBriefInfoTitleView
import us.zoom.zmsg.view.mm.MMZoomGroup

/**
 * The type picks which timestamp a row shows: Draft rows use the last-edited time and Schedule
 * rows use the scheduled time. A null context blanks the date text, leaves backgrounds unchanged
 * and replaces every string resource with a fallback.
 */
class DraftsAdapter(
    private val type: DraftsAdapterType,
    private val context: Context?) : RecyclerView.Adapter<DraftsAdapter.DraftViewHolder>() {

    /**
     * Normal rows show an avatar, a menu button and item clicks; Edit rows show check marks and
     * toggle their selection when tapped.
     */
    enum class Mode {
        Normal, Edit
    }

    enum class DraftsAdapterType {
        Draft, Schedule
    }

    /**
     * Null and empty both give zero rows. The adapter owns this list as a private copy, so changes
     * the caller makes to its own list do not reach it.
     */
    private var items: MutableList<IDraftItem>? = null

    /**
     * Membership follows the items' equals and hashCode. The set is cleared by setMode and
     * toggleSelectAll, and removeItem drops the removed item from it.
     */
    private val selectedItems: MutableSet<IDraftItem> = mutableSetOf<IDraftItem>()

    private var listener: IDraftsAdapterListener? = null

    private var mode = Mode.Normal

    /**
     * Replaces the whole list and rebinds every row; no diffing is done.
     */
    fun setItems(items: MutableList<IDraftItem>?) {
        if (items == null) {
            // A null list empties the adapter, and the rows shown are dropped.
            this.items = null
            notifyDataSetChanged()
        } else {
            // Copies the list so that later calls to remove and add on this adapter never change
            // the caller's list.
            this.items = items.toMutableList()
            notifyDataSetChanged()
        }
    }

    /**
     * Takes the item out and puts it back at the same index, then rebinds only that row, so the
     * row is redrawn with the item's current data. Null, unknown items and a null list all return
     * without notifying.
     */
    fun restoreItem(item: IDraftItem?) {
        if (item == null) {
            return
        }

        if (items?.contains(item) == false) {
            return
        }

        val index = items?.indexOf(item) ?: -1
        if (index < 0) {
            return
        }

        if (items?.remove(item) == false) {
            return
        }

        items?.add(index, item)
        notifyItemChanged(index)
    }

    /**
     * Drops the item from both the list and the selection, then animates the removal.
     */
    fun removeItem(item: IDraftItem?) {
        if (item == null) {
            return
        }

        if (items?.contains(item) == false) {
            return
        }

        val index = items?.indexOf(item) ?: -1
        if (index < 0) {
            return
        }
        if (items?.remove(item) == false) {
            return
        }
        selectedItems.remove(item)
        notifyItemRemoved(index)
        // Rebinds every row after the gap so their positions and bindings stay current. Example:
        // with 5 items, removing index 1 leaves 4, so the range is positions 1 to 3 (count 4 - 1 =
        // 3).
        notifyItemRangeChanged(index, (items?.size ?: 0) - index)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun toggleSelectAll() {
        // Selects all rows unless every row is already selected, in which case it clears the
        // selection. With 5 items and 2 selected, all 5 are added; with 5 of 5 selected, the set
        // is cleared. With an empty list, nothing is added.
        if (selectedItems.size == 0 || selectedItems.size != items?.size) {
            items?.forEach {
                selectedItems.add(it)
            }
        } else {
            selectedItems.clear()
        }

        notifyDataSetChanged()
        listener?.onSelectionCountChanged(selectedItems.size, items?.size ?: 0)
    }

    fun setListener(listener: IDraftsAdapterListener?) {
        this.listener = listener
    }

    /**
     * Switching modes always clears the selection and reports 0 selected before the rows rebind
     * with the new mode.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setMode(mode: Mode) {
        selectedItems.clear()
        listener?.onSelectionCountChanged(0, items?.size ?: 0)
        this.mode = mode
        notifyDataSetChanged()
    }

    /**
     * Returns a snapshot, so later selection changes do not affect a list that was already
     * returned.
     */
    fun getSelectedItemList(): List<IDraftItem> {
        return selectedItems.toList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.zm_mm_draft_item_view, parent, false)
        return DraftViewHolder(view)
    }

    /**
     * Null items count as zero rows.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * The order matters: updateAccessibility builds its description from the title, date, reply
     * and content texts that bindAvatar and bindItemInfo have just written, so it has to run last.
     */
    override fun onBindViewHolder(holder: DraftViewHolder, position: Int) {
        val item = items?.get(position) ?: return

        bindActions(holder, item)
        updateBackground(holder, item)
        bindAvatar(holder, item)
        bindItemInfo(holder, item)
        updateAccessibility(holder, item)
    }

    // The color and style of avatar's view and title's view
    private fun bindAvatar(holder: DraftViewHolder, item: IDraftItem?) {
        if (item == null) {
            return
        }

        // With no messenger or no session for the item's session id, the whole avatar and title
        // step is skipped, and the recycled row keeps whatever it showed before.
        val messenger = ChatSessionProvider.getMessengerInst().getZoomMessenger() ?: return
        val session = messenger.getSessionById(item.getSessionId()) ?: return
        val buddy = messenger.getBuddyWithJID(item.getSessionId())
        val notificationSettingMgr = ChatFragmentFactory.getInstance().getNotificationSettingMgr()
        val isGroup = session.isGroup()
        var avatarParams: AvatarView.Params? = null
        // This is nullable when the settings manager is missing, and each use checks it with ==
        // true, so null is treated as not muted.
        val isDoNotDisturb = notificationSettingMgr?.isSessionMuted(item.getSessionId())
        val icon = SessionTitleInfo()
        // The E2E flag is hidden first so that a recycled row never keeps it; only the group
        // branch below can show it again.
        holder.e2eFlagView?.visibility = View.GONE
        val nameView = holder.titleTextView
        nameView?.let { nameView_ ->
            nameView_.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f)
            nameView_.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            nameView_.context?.let {
                nameView_.setTextColor(ContextCompat.getColor(
                    it, if (isDoNotDisturb == true) R.color.zm_v2_txt_secondary else R.color.zm_v2_txt_primary))
            }
        }
        // One-to-one chats use the buddy found by the session id for the name and avatar, and the
        // title icon gets the buddy's room, robot, external and account-status flags.
        if (!isGroup && buddy != null) {
            nameView?.text = buddy.getScreenName()
            val metaInfo = ZmBuddyMetaInfo.fromZoomBuddy(buddy, ChatSessionProvider.getMessengerInst())
            if (metaInfo != null) {
                icon.setBuddyInfo(BuddyTitleInfo(metaInfo.isZoomRoomContact(), metaInfo.getIsRobot(), metaInfo.isExternalUser(), metaInfo.getAccountStatus()))
                avatarParams = AppShortcutUtils.getAvatarParams(metaInfo)
            }
        } else if (isGroup) {
            val group = messenger.getGroupById(item.getSessionId())
            val mmZoomGroup = group?.let { MMZoomGroup.initWithZoomGroup(group, ChatSessionProvider.getMessengerInst()) }
            val isAnnouncements = ChatSessionProvider.getMessengerInst().isAnnouncement(item.getSessionId())
            // The avatar is the first match in this order: announcement, recurring PMC, PMC group,
            // public or private room, and otherwise the generic group icon.
            if (isAnnouncements) {
                avatarParams = AvatarView.Params(0, true).setResource(R.drawable.zm_ic_announcement, null)
            } else if (mmZoomGroup?.isPMCRecurring() == true) {
                avatarParams = AvatarView.Params(0, true).setResource(R.drawable.zm_ic_pmc_recurring, null)
            } else if (mmZoomGroup?.isPMCGroup() == true) {
                avatarParams = AvatarView.Params(0, true).setResource(R.drawable.zm_ic_pmc, null)
            } else if(group?.isRoom == true) {
                avatarParams = if (group.isPublicRoom) {
                    AvatarView.Params(0, true).setResource(R.drawable.zm_ic_avatar_room, null)
                } else {
                    AvatarView.Params(0, true).setResource(R.drawable.zm_ic_avatar_private_room, null)
                }
            } else {
                avatarParams = AvatarView.Params(0, true).setResource(R.drawable.zm_ic_avatar_group, null)
            }

            icon.setMuted(isDoNotDisturb == true)
            nameView?.text = group?.getGroupName() ?: ""
            holder.e2eFlagView?.visibility = if (mmZoomGroup?.isE2E() == true) View.VISIBLE else View.GONE
        }

        // In edit mode the avatar is made INVISIBLE rather than GONE, so it keeps its space and
        // the check or uncheck image appears in its place. The title icon and the avatar image are
        // not refreshed in this mode.
        if (mode == Mode.Edit) {
            if (selectedItems.contains(item)) {
                holder.avatarView?.visibility = View.INVISIBLE
                holder.uncheckImageView?.visibility = View.GONE
                holder.checkImageView?.visibility = View.VISIBLE
            } else {
                holder.avatarView?.visibility = View.INVISIBLE
                holder.uncheckImageView?.visibility = View.VISIBLE
                holder.checkImageView?.visibility = View.GONE
            }
        } else {
            holder.titleView?.setBriefInfo(icon, false)
            avatarParams?.let {
                holder.avatarView?.setAvatar(it)
            }
            holder.avatarView?.visibility = View.VISIBLE
            holder.uncheckImageView?.visibility = View.GONE
            holder.checkImageView?.visibility = View.GONE
        }
    }

    private fun bindItemInfo(holder: DraftViewHolder, item: IDraftItem?) {
        if (item == null) {
            return
        }

        // Date time
        holder.dateTextView?.let {
            context?.let { context ->
                val time = if (type == DraftsAdapterType.Draft) item.getLastEditedTime() else item.getScheduledTime()
                // The day index compares calendar days: a time on the same day as now shows only
                // the time, and any other day shows the date as well.
                val dateTime = if (TimeFormatter.getDayIndex(System.currentTimeMillis()) != TimeFormatter.getDayIndex(time)) {
                    TimeFormatter.formatDateTime(context, time)
                } else {
                    TimeFormatter.formatTime(time)
                }

                it.text = if (type == DraftsAdapterType.Draft) {
                    String.format("%s, %s", context.getString(R.string.zm_draft_tab_last_edited_426252), dateTime)
                } else {
                    context.getString(R.string.zm_scheduled_message_scheduled_time_479453, dateTime)
                }
            } ?: run {
                it.text = ""
            }
        }

        // The indicator is hidden on every bind, so a recycled row only shows it when the state 2
        // branch below turns it on again.
        holder.progressIndicator?.visibility = View.GONE

        val errorCode = item.getErrorCode()
        val serverSendStatus = item.getSyncState()
        // Sync errors take priority. A sync state of -1 or any nonzero error code replaces the
        // date text with the warning text and its warning icon. Otherwise an unsynced item or
        // state 1 shows the local-draft label, and state 2 only shows the progress indicator and
        // keeps the date text.
        if (serverSendStatus == -1 || errorCode != 0) {
            val warningText = context?.getString(R.string.zm_draft_tab_sync_error_warning_478534) ?: "[warning]"
            val syncError = context?.getString(R.string.zm_draft_tab_sync_error_478534) ?: ""
            holder.dateTextView?.apply {
                text = String.format("%s %s", warningText, syncError)
            }
            holder.dateTextView?.apply {
                val text = this@DraftsAdapter.context?.getString(R.string.zm_draft_tab_sync_error_warning_478534) ?: "[warning]"
                val drawableResId = R.drawable.zm_ic_warning
                // The icon is sized to the 16sp text dimension, converted to whole pixels; with no
                // context it falls back to 0 by 0.
                val drawableWidth = this@DraftsAdapter.context?.resources?.getDimension(R.dimen.zm_ui_kit_text_size_16sp)?.toInt()
                val drawableHeight = this@DraftsAdapter.context?.resources?.getDimension(R.dimen.zm_ui_kit_text_size_16sp)?.toInt()
                TextDrawableHelper.setTextWithDrawable(this, text, drawableResId, drawableWidth ?: 0, drawableHeight ?: 0)
            }
        } else if (!item.isSynced() || item.getSyncState() == 1) {
            holder.dateTextView?.text = context?.getText(R.string.zm_draft_tab_local_draft_478534) ?: ""
        } else if (item.getSyncState() == 2) {
            holder.progressIndicator?.visibility = View.VISIBLE
        }

        // Content
        holder.contentTextView?.apply {
            val draftContent = item.getContent()
            // Styled text is used only when the draft has both content and a font style and the
            // formatter returns a value; otherwise the raw content is used, and a null content
            // becomes an empty string.
            val styleProto = draftContent?.let { content ->
                item.getFontStyle()?.let {
                    FontStyleFormatter.format(content, it, ChatSessionProvider.getMessengerInst()) ?: content
                } ?: content
            } ?: ""
            text = styleProto
        }

        // Attachments
        val filesCount = item.getFileCount()
        // Example: 2 files and 3 images give 5 attachments, so the content is cut to one line to
        // make room for the attachment row.
        val totalAttachmentsCount = filesCount + item.getImageCount()
        if (totalAttachmentsCount == 0) {
            holder.contentTextView?.apply {
                maxLines = 2
            }
            holder.fileImageView?.visibility = View.GONE
            holder.fileTextView?.visibility = View.GONE
        } else {
            holder.contentTextView?.apply {
                maxLines = 1
            }
            holder.fileImageView?.visibility = View.VISIBLE
            holder.fileTextView?.visibility = View.VISIBLE
            // An image count sets the image plural text; if there are files too, the file plural
            // below overwrites it with images plus files as the count.
            if (item.getImageCount() > 0) {
                holder.fileTextView?.apply {
                    text = this@DraftsAdapter.context?.resources?.getQuantityString(
                        R.plurals.zm_draft_tab_image_426252, item.getImageCount(), item.getImageCount()) ?: ""
                }
            }

            if (filesCount > 0) {
                holder.fileTextView?.apply {
                    text = this@DraftsAdapter.context?.resources?.getQuantityString(
                        R.plurals.zm_draft_tab_file_426252, item.getImageCount() + item.getFileCount(), item.getImageCount() + item.getFileCount()) ?: ""
                }
            }

            // Without attachment text, the content takes two lines and the file row is hidden.
            if (StringHelper.isEmptyText(holder.fileTextView?.text)) {
                holder.contentTextView?.apply {
                    maxLines = 2
                }
                holder.fileImageView?.visibility = View.GONE
                holder.fileTextView?.visibility = View.GONE
            }
        }

        // An empty body hides the content view, leaving only the header and any attachment or
        // reply lines.
        if (StringHelper.isEmptyText(holder.contentTextView?.text)) {
            holder.contentTextView?.visibility = View.GONE
        } else {
            holder.contentTextView?.visibility = View.VISIBLE
        }

        // Reply to sender
        val zoomMessenger = ChatSessionProvider.getMessengerInst().getZoomMessenger() ?: return
        // A sender is looked up only for drafts that have a thread id; other drafts get an empty
        // receiver, which hides the reply line.
        val messagePtr = if (!StringHelper.isEmptyOrNull(item.getThreadId())) {
            zoomMessenger.threadDataProvider?.getMessagePtr(item.getSessionId(), item.getThreadId())
        } else {
            null
        }
        val receiver = messagePtr?.senderName ?: ""
        if (!StringHelper.isEmptyOrNull(receiver)) {
            holder.replyToTextView?.apply {
                text = this@DraftsAdapter.context?.getString(R.string.zm_draft_tab_reply_to_478534, receiver) ?: ""
            }

            holder.replyToTextView?.visibility = View.VISIBLE
        } else {
            holder.replyToTextView?.apply {
                text = ""
            }

            holder.replyToTextView?.visibility = View.GONE
        }
    }

    /**
     * Listeners are set again on every bind, so a recycled view never keeps the handlers from its
     * earlier item or mode.
     */
    private fun bindActions(holder: DraftViewHolder, item: IDraftItem?) {
        if (item == null) {
            return
        }

        // Both the item and the listener are held weakly. A click after either has been collected
        // does nothing, or returns false for a long click. A listener swapped in with setListener
        // is picked up only when the row is bound again.
        val weakItem = WeakReference(item)

        val weakListener = WeakReference(listener)
        if (mode == Mode.Normal) {
            holder.menuButton?.apply {
                visibility = View.VISIBLE
            }

            holder.rootLayout?.apply {
                isLongClickable = true
                // The long click is handled only if the listener returns true; with no listener it
                // returns false.
                setOnLongClickListener {
                    val currentItem = weakItem.get() ?: return@setOnLongClickListener false
                    weakListener.get()?.onItemLongClick(currentItem) ?: false
                }
                setOnClickListener {
                    val currentItem = weakItem.get() ?: return@setOnClickListener
                    weakListener.get()?.onItemClick(currentItem)
                }
            }

            // The menu button sends the same event as a long press on the row.
            holder.menuButton?.setOnClickListener {
                val currentItem = weakItem.get() ?: return@setOnClickListener
                weakListener.get()?.onItemLongClick(currentItem)
            }
        } else {
            holder.menuButton?.apply {
                visibility = View.GONE
            }

            // Turning long click off keeps edit-mode rows limited to tapping to select.
            holder.rootLayout?.apply {
                isLongClickable = false
                setOnClickListener {
                    val currentItem = weakItem.get() ?: return@setOnClickListener
                    // The selection is toggled before the item's position is checked, so an item
                    // no longer in the list still changes the set, but the row is not redrawn and
                    // the count is not reported.
                    if (selectedItems.contains(currentItem)) {
                        selectedItems.remove(currentItem)
                    } else {
                        selectedItems.add(currentItem)
                    }
                    if (items?.contains(currentItem) == false) {
                        return@setOnClickListener
                    }
                    val index = items?.indexOf(currentItem) ?: -1
                    if (index < 0) {
                        return@setOnClickListener
                    }
                    notifyItemChanged(index)
                    // The total is the current row count; the selected count can be higher if the
                    // set still holds items that have left the list.
                    weakListener.get()?.onSelectionCountChanged(selectedItems.size, items?.size ?: 0)
                }
            }
        }
    }

    /**
     * With no context the background is not changed, so a recycled row keeps the drawable it had
     * before.
     */
    private fun updateBackground(holder: DraftViewHolder, item: IDraftItem?) {
        val context = context ?: return
        if (mode == Mode.Normal) {
            holder.rootLayout?.background = context.getDrawable(R.drawable.zm_mm_draft_item_background)
        } else {
            if (item != null && selectedItems.contains(item)) {
                holder.rootLayout?.background = context.getDrawable(R.drawable.zm_mm_draft_item_background_checked)
            } else {
                holder.rootLayout?.background = context.getDrawable(R.drawable.zm_mm_draft_item_background_unchecked)
            }
        }
    }

    /**
     * Spoken rows start with the selected or unselected state (edit mode only), then the recipient
     * label, title, date, reply, content and attachment text, each on its own line. Hidden views
     * still add their text, which may be empty.
     */
    private fun updateAccessibility(holder: DraftViewHolder, item: IDraftItem?) {
        val sb = StringBuilder()
        if (mode == Mode.Edit) {
            if (selectedItems.contains(item)) {
                sb.append(context?.getString(R.string.zm_draft_ax_selected_478534) ?: "")
            } else {
                sb.append(context?.getString(R.string.zm_draft_ax_unselected_478534) ?: "")
            }
            sb.append("\n")
        }

        sb.append(context?.getString(R.string.zm_draft_tab_accessibility_recipient_426252) ?: "").append("\n")
        sb.append(holder.titleTextView?.text ?: "").append("\n")
        sb.append(holder.dateTextView?.text ?: "").append("\n")
        sb.append(holder.replyToTextView?.text ?: "").append("\n")
        sb.append(holder.contentTextView?.text ?: "").append("\n")
        sb.append(holder.fileTextView?.text ?: "")

        holder.rootLayout?.contentDescription = sb.toString()
    }

    /**
     * Counts the font-style items that have a non-empty file path; a null style counts as 0.
     */
    private fun countLocalFileItems(messageStyle: ZMsgProtos.FontStyle?): Int {
        if (messageStyle == null) {
            return 0
        }
        var count = 0
        messageStyle.itemList.forEach {
            if (!StringHelper.isEmptyOrNull(it.filePath)) count++
        }

        return count
    }
    
    /**
     * Every view is looked up once per holder and may be null when the layout lacks that id, so
     * each use goes through a safe call.
     */
    class DraftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: ConstraintLayout? = itemView.findViewById(R.id.layout)
        val avatarView: AvatarView? = itemView.findViewById(R.id.avatar_view)
        val titleView: ZmSessionBriefInfoTitleView? = itemView.findViewById(R.id.sessionListItemTitleView)
        /**
         * The name text is taken from inside the title view rather than looked up by id, so it is
         * null whenever the title view is missing.
         */
        val titleTextView: ZMSimpleEmojiTextView? = titleView?.getNameTextView(ChatFragmentFactory.getInstance())
        val checkImageView: ImageView? = itemView.findViewById(R.id.check_image_view)
        val uncheckImageView: ImageView? = itemView.findViewById(R.id.uncheck_image_view)
        val dateTextView: TextView? = itemView.findViewById(R.id.datetime_textview)
        val replyToTextView: TextView? = itemView.findViewById(R.id.replyto_textview)
        val contentTextView: EmojiTextView? = itemView.findViewById(R.id.content_textview)
        val fileImageView: ImageView? = itemView.findViewById(R.id.file_imageview)
        val fileTextView: TextView? = itemView.findViewById(R.id.file_textview)
        val menuButton: ImageButton? = itemView.findViewById(R.id.menu_image_button)
        val e2eFlagView: ImageView? = itemView.findViewById(R.id.imgE2EFlag)
        val progressIndicator: CircularProgressIndicator? = itemView.findViewById(R.id.progress_indicator)
    }

    /**
     * Receives row events and selection counts. A long click returns true when it has handled the
     * press. onSelectionCountChanged gets the selected count and the total row count after every
     * selection change.
     */
    interface IDraftsAdapterListener {
        fun onItemLongClick(item: IDraftItem): Boolean
        fun onItemClick(item: IDraftItem)
        fun onSelectionCountChanged(selected: Int, total: Int)
    }
}
