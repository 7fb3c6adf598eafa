/*
 * Shows the user's scheduled draft messages in a pull-to-refresh list and lets them sort it and
 * act on single items. The fragment calls the schedule view model for its actions and observes it
 * for the list, empty state, spinner, sort label, toasts, clipboard copies, item menus, send
 * requests and errors. Draft events arrive over EventBus between onStart and onStop and trigger a
 * reload. A long press asks the view model for an item menu, and the observed reply opens an
 * action sheet whose choice goes to handleItemMenuClick. For "send now", a chat input fragment is
 * created and placed in the activity, and DraftSendCallback then flips isSendPending and the
 * spinner as sending starts, succeeds or fails.
 */
package com.belrozo.videobox.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrozo.videobox.eventbus.ZMDraftEvent
import com.belrozo.videobox.ptapp.ZMsgProtos
import com.belrozo.videobox.view.adapter.DraftsAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import us.zoom.libtools.utils.ZmMimeTypeUtils
import us.zoom.proguard.ActionSheetFactory
import us.zoom.proguard.AlertDialogUtil
import us.zoom.proguard.ChatFragmentFactory
import us.zoom.proguard.ChatItemModel
import us.zoom.proguard.ChatSessionProvider
import us.zoom.proguard.DraftCallback
import us.zoom.proguard.IDraftItem
import us.zoom.proguard.DraftTracking
import us.zoom.proguard.DraftsSendEvent
import us.zoom.proguard.DraftsViewModelFactory
import us.zoom.proguard.MenuItemList
import us.zoom.proguard.ToastUtil
import us.zoom.proguard.ViewModelFactoryProvider
import us.zoom.proguard.ZmBaseFragment
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.uicommon.widget.view.ZMButton
import us.zoom.videomeetings.R
import us.zoom.zmsg.fragment.MMChatInputFragment
import us.zoom.zmsg.fragment.MMScheduledMessageDateTimePickerFragment
import us.zoom.zmsg.viewmodel.DraftsScheduleViewModel
import us.zoom.zmsg.viewmodel.DraftsViewModel

/**
 * Holds no list data itself; the adapter and the view model own the items, and the view fields are
 * only valid between onViewCreated and view destruction.
 */
class MMDraftsScheduleFragment : ZmBaseFragment() {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: DraftsAdapter? = null
    private var emptyLayout: LinearLayout? = null
    private var sortButton: ZMButton? = null

    /**
     * Set true by DraftSendCallback.onInputReady and cleared by its sent or failed callbacks;
     * while true, a further "send now" choice returns without doing anything.
     */
    private var isSendPending = false

    /**
     * Renames the JVM getter of this delegated property so it does not clash with the explicit
     * getScheduleViewModel() method, which would have the same JVM signature.
     */
    @get:JvmName("scheduleViewModelByFactory")
    private val scheduleViewModel: DraftsScheduleViewModel? by viewModels<DraftsScheduleViewModel> {
        val provider = ViewModelFactoryProvider.getInstance()
        // The factory takes the drafts, messenger and session repositories from the shared
        // provider instance, so the view model is built from those three sources.
        DraftsViewModelFactory(
            provider.getDraftsRepository(),
            provider.getMessengerRepository(),
            provider.getSessionRepository()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built once per fragment instance, not per view, so it keeps its items
        // across view recreation; onViewCreated attaches it to each new RecyclerView.
        adapter = DraftsAdapter(DraftsAdapter.DraftsAdapterType.Schedule, requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.zm_fragment_drafts_schedule, container, false)
    }

    /**
     * Runs on the main thread, so refresh() is called there; event types other than the two
     * schedule ones are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ZMDraftEvent) {
        val eventType = event.type
        if (eventType == ZMDraftEvent.EventType.REFRESH_SCHEDULE_LIST ||
            eventType == ZMDraftEvent.EventType.UPDATED_SCHEDULE) {
            getScheduleViewModel()?.refresh()
        }
    }

    override fun onStart() {
        super.onStart()
        // Draft events are received only between onStart and onStop, so the list is reloaded here
        // to pick up anything missed while stopped.
        EventBus.getDefault().register(this)
        getScheduleViewModel()?.refresh()
    }

    override fun onStop() {
        super.onStop()
        // Paired with the register call in onStart so the fragment gets no events while stopped.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        recyclerView = view.findViewById(R.id.recyclerview)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        emptyLayout = view.findViewById(R.id.empty_layout)
        sortButton = view.findViewById(R.id.sort_button)

        // Listeners and observers need the view fields set above, and the observers use
        // viewLifecycleOwner, which exists only once the view is created.
        setupClickListeners()
        observeViewModel()
        setupAdapterListener()

        getScheduleViewModel()?.refresh()
    }

    private fun setupAdapterListener() {
        adapter?.setListener(object : DraftsAdapter.IDraftsAdapterListener {
            override fun onItemLongClick(item: IDraftItem): Boolean {
                // The menu is not opened here: the view model answers through getItemMenu, whose
                // observer calls showItemMenu.
                getScheduleViewModel()?.requestItemMenu(item?.getDraftId())
                return true
            }

            override fun onItemClick(item: IDraftItem) {
                getScheduleViewModel()?.editMessage(item?.getDraftId())
            }

            override fun onSelectionCountChanged(count: Int, filesSize: Int) {
            }
        })
    }

    private fun setupClickListeners() {
        // The title and body are joined with a newline so accessibility services read both lines
        // of the empty message as one description.
        emptyLayout?.contentDescription = getString(
            R.string.zm_scheduled_message_empty_title_479453) +
            "\n" +
            getString(R.string.zm_scheduled_message_empty_content_479453)

        sortButton?.setOnClickListener {
            showSortMenu()
        }

        // The spinner started by the pull is switched off by the getRefreshState observer, not
        // here.
        swipeRefreshLayout?.setOnRefreshListener {
            getScheduleViewModel()?.refresh()
        }
    }

    private fun observeViewModel() {
        // Every observer is bound to viewLifecycleOwner, so updates stop when the view is
        // destroyed and new observers are added for each new view.
        getScheduleViewModel()?.getDraftItems()?.observe(viewLifecycleOwner) { list ->
            adapter?.setItems(list)
        }

        // Exactly one of the empty layout and the list is visible at a time.
        getScheduleViewModel()?.getEmptyState()?.observe(viewLifecycleOwner) { isEmpty ->
            if (isEmpty) {
                emptyLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
            } else {
                emptyLayout?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
            }
        }

        getScheduleViewModel()?.getRefreshState()?.observe(viewLifecycleOwner) { isRefreshing ->
            swipeRefreshLayout?.isRefreshing = isRefreshing
        }

        getScheduleViewModel()?.getSortType()?.observe(viewLifecycleOwner) { sortType ->
            sortButton?.text = when(sortType) {
                DraftsScheduleViewModel.SortType.MostRecent -> getString(R.string.zm_draft_tab_sort_first_547231)
                DraftsScheduleViewModel.SortType.Oldest -> getString(R.string.zm_draft_tab_sort_last_547231)
                DraftsScheduleViewModel.SortType.AtoZ -> getString(R.string.zm_draft_tab_sort_a_z_478534)
                DraftsScheduleViewModel.SortType.ZtoA -> getString(R.string.zm_draft_tab_sort_z_a_478534)
                else -> ""
            }

            // The accessibility text wraps the visible label; if the text is null an empty string
            // is passed to the format.
            sortButton?.contentDescription = getString(R.string.zm_draft_ax_sort_option_menu_button_478534, sortButton?.text ?: "")
        }

        getScheduleViewModel()?.getScheduleSent()?.observe(viewLifecycleOwner) {
            // The toast appears only when the emitted value is true; false emissions are ignored.
            if (it) {
                context?.getString(R.string.zm_scheduled_message_sent_message_479453)?.let { sentMessage ->
                    ToastUtil.showToast(sentMessage, Toast.LENGTH_LONG)
                }
            }
        }

        getScheduleViewModel()?.getScheduleCancelled()?.observe(viewLifecycleOwner) {
            if (it) {
                context?.getString(R.string.zm_scheduled_message_cancel_schedule_479453)?.let { sentMessage ->
                    ToastUtil.showToast(sentMessage, Toast.LENGTH_LONG)
                }
            }
        }

        getScheduleViewModel()?.getCopyDraft()?.observe(viewLifecycleOwner) { item ->
            if (item != null) {
                val intent = Intent()
                // The serialized draft item goes into the intent extra, while the draft text is
                // passed separately as the plain clipboard content.
                intent.putExtra("draft_copy_text", item.toByteArray())
                ZmMimeTypeUtils.copyToClipboard(context,
                    "draft_copy_clipboard",
                    item.getDraft(), null, intent, false)
            }
        }

        // The value is destructured into a validity flag and an item; a null item opens no menu.
        getScheduleViewModel()?.getItemMenu()?.observe(viewLifecycleOwner) { (isValidSchedule, item) ->
            if (item != null)
                showItemMenu(isValidSchedule, item)
        }

        getScheduleViewModel()?.getSendDraft()?.observe(viewLifecycleOwner) { (sessionId, threadId, draftId) ->
            EventBus.getDefault().post(DraftsSendEvent(sessionId, threadId, draftId));
        }

        getScheduleViewModel()?.getErrorType()?.observe(viewLifecycleOwner) {
            // Session and thread errors each get an OK-only dialog; any other error type shows
            // nothing.
            when(it) {
                DraftsViewModel.DraftsErrorType.NoSession -> {
                    AlertDialog.Builder(requireContext())
                        .setMessage(R.string.zm_draft_tab_error_no_channel_426252)
                        .setNeutralButton(R.string.zm_btn_ok, null).show()
                }
                DraftsViewModel.DraftsErrorType.NoThread -> {
                    AlertDialog.Builder(requireContext())
                        .setMessage(R.string.zm_draft_tab_error_no_thread_426252)
                        .setNeutralButton(R.string.zm_btn_ok, null).show()
                }
                else -> {}
            }

        }
    }

    private fun showSortMenu() {
        // Returns without a menu when the fragment is not attached to an activity.
        val fragmentActivity = activity ?: return

        val menuItems = MenuItemList<ChatItemModel>(requireContext(), ChatSessionProvider.getMessengerInst())

        menuItems.add(ChatItemModel(DraftsViewModel.DraftSortType.MostRecent.value, this.getString(R.string.zm_draft_tab_sort_first_547231)))
        menuItems.add(ChatItemModel(DraftsViewModel.DraftSortType.Oldest.value, this.getString(R.string.zm_draft_tab_sort_last_547231)))
        menuItems.add(ChatItemModel(DraftsViewModel.DraftSortType.AtoZ.value, this.getString(R.string.zm_draft_tab_sort_a_z_478534)))
        menuItems.add(ChatItemModel(DraftsViewModel.DraftSortType.ZtoA.value, this.getString(R.string.zm_draft_tab_sort_z_a_478534)))

        ActionSheetFactory.newBuilder(fragmentActivity)
            .setMenu(menuItems) { _, i ->
                getScheduleViewModel()?.setSortType(DraftsScheduleViewModel.SortType.fromValue(i))
            }
            .build()
            .show(getFragmentManagerByType(ZmBaseFragment.FRAGMENT_MANAGER_PARENT))
    }

    companion object {
        /**
         * Fixed ids stored in each ChatItemModel of the item menu; handleItemMenuClick compares
         * its which argument against them.
         */
        private const val MENU_EDIT_TIME = 0
        private const val MENU_EDIT_MESSAGE = 1
        private const val MENU_SEND_NOW = 2
        private const val MENU_COPY = 3
        private const val MENU_CANCEL = 4
        private const val MENU_DELETE = 5
    }

    private fun getScheduleViewModel(): DraftsScheduleViewModel? {
        return scheduleViewModel
    }

    private fun showItemMenu(isValidSchedule: Boolean, item: ZMsgProtos.DraftItemInfo) {
        // Returns early when detached, since every menu entry needs a context for strings and
        // colors.
        val context = context ?: return

        val menuItems = MenuItemList<ChatItemModel>(requireContext(), ChatSessionProvider.getMessengerInst())
        // A valid schedule gets six entries: edit time, edit message, send now, copy, cancel and
        // delete; otherwise only copy and delete are offered.
        if (isValidSchedule) {
            menuItems.add(
                ChatItemModel(
                    MENU_EDIT_TIME,
                    this.getString(R.string.zm_scheduled_message_menu_edit_scheduled_time_479453),
                    ContextCompat.getColor(requireContext(), R.color.zm_v2_txt_primary),
                    R.drawable.zm_schedule_menu_edit_time
                )
            )
            menuItems.add(
                ChatItemModel(
                    MENU_EDIT_MESSAGE,
                    this.getString(R.string.zm_scheduled_message_menu_edit_message_479453),
                    ContextCompat.getColor(requireContext(), R.color.zm_v2_txt_primary),
                    R.drawable.zm_schedule_menu_edit_message
                )
            )
            menuItems.add(
                ChatItemModel(
                    MENU_SEND_NOW,
                    this.getString(R.string.zm_scheduled_message_menu_send_now_479453),
                    ContextCompat.getColor(requireContext(), R.color.zm_v2_txt_primary),
                    R.drawable.zm_schedule_menu_send_now
                )
            )
        }
        menuItems.add(
            ChatItemModel(
                MENU_COPY,
                this.getString(R.string.zm_mm_lbl_copy_message),
                ContextCompat.getColor(requireContext(), R.color.zm_v2_txt_primary),
                R.drawable.zm_menu_icon_copy
            )
        )
        if (isValidSchedule) {
            menuItems.add(
                ChatItemModel(
                    MENU_CANCEL,
                    this.getString(R.string.zm_scheduled_message_menu_cancel_schedule_479453),
                    ContextCompat.getColor(requireContext(), R.color.zm_v2_txt_primary),
                    R.drawable.zm_schedule_menu_cancel
                )
            )
        }
        // Delete is the one entry drawn in the destructive text color.
        menuItems.add(ChatItemModel(
            MENU_DELETE,
            this.getString(R.string.zm_scheduled_message_menu_delete_schedule_479453),
            ContextCompat.getColor(requireContext(), R.color.zm_v2_txt_desctructive),
            R.drawable.zm_schedule_menu_delete
        ))

        ActionSheetFactory.newBuilder(context)
            .setMenu(menuItems) { view, which -> handleItemMenuClick(item, view, which)}
            .build()
            .show(getFragmentManagerByType(ZmBaseFragment.FRAGMENT_MANAGER_PARENT))
    }

    private fun handleItemMenuClick(
        item: ZMsgProtos.DraftItemInfo,
        view: View,
        which: Int
    ) {
        // The when has no else branch, so a value matching no menu id does nothing.
        when(which) {
            MENU_EDIT_TIME -> {
                // The picker is put into edit-time mode for this draft id and shown on the
                // activity's support fragment manager rather than the parent manager.
                val fragment = MMScheduledMessageDateTimePickerFragment()
                fragment.setScheduleType(MMScheduledMessageDateTimePickerFragment.ScheduleType.EDIT_TIME)
                fragment.setDraftId(item.getDraftId())

                val fm: FragmentManager = requireActivity().supportFragmentManager
                fragment.showPicker(ChatSessionProvider.getMessengerInst(), fm, "MMDraftsScheduleFragment", false)

                DraftTracking.trackEditScheduledTime(ChatSessionProvider.getMessengerInst())
            }
            MENU_EDIT_MESSAGE -> {
                getScheduleViewModel()?.editMessage(item.getDraftId())
                DraftTracking.trackEditMessage(ChatSessionProvider.getMessengerInst())
            }
            MENU_SEND_NOW -> {
                val zoomMessenger = ChatSessionProvider.getMessengerInst().getZoomMessenger()
                // Sending is skipped when no messenger exists, the connection is not good, or an
                // earlier send has not finished.
                if (zoomMessenger == null || !zoomMessenger.isConnectionGood() || isSendPending) {
                    return
                }

                // The refresh spinner serves as send progress; onSendFailed turns it off.
                swipeRefreshLayout?.isRefreshing = true

                val intent = Intent()
                // A null draft id is passed as an empty string.
                intent.putExtra("arg_scheduled_draft_id", item.draftId ?: "")
                val messageSendFragment: MMChatInputFragment? =
                    ChatFragmentFactory.getInstance().getFragmentProvider()
                        .createChatInputFragment(intent, item.sessionId, item.threadId, null)

                if (messageSendFragment == null)
                    return

                // The callback keeps both the list fragment, to update its state, and the input
                // fragment, to start the send once input is ready.
                messageSendFragment.setSendCallback(
                    DraftSendCallback(
                        this,
                        messageSendFragment!!
                    )
                )

                // The input fragment replaces whatever is in chat_input_fragment_layout of the
                // activity-level manager; commitAllowingStateLoss commits even after state has
                // been saved, where commit() would throw.
                getFragmentManagerByType(ZmBaseFragment.FRAGMENT_MANAGER_ACTIVITY)?.run {
                    beginTransaction().apply {
                        replace(R.id.chat_input_fragment_layout, messageSendFragment)
                    }.commitAllowingStateLoss()
                }

                DraftTracking.trackSendNow(ChatSessionProvider.getMessengerInst())
            }
            MENU_COPY -> {
                // The clipboard copy happens later in the getCopyDraft observer, once the view
                // model publishes the draft.
                getScheduleViewModel()?.copyDraft(item.getDraftId())
            }
            MENU_CANCEL -> {
                getScheduleViewModel()?.cancelSchedule(item.getDraftId())
                DraftTracking.trackCancelSchedule(ChatSessionProvider.getMessengerInst())
            }
            MENU_DELETE -> {
                // The listener given to the dialog calls deleteSchedule for the captured draft id.
                AlertDialogUtil.showConfirmDialog(
                    ZMActivity.getFrontActivity(),
                    this.getString(R.string.zm_scheduled_message_delete_schedule_title_479453),
                    this.getString(R.string.zm_scheduled_message_delete_schedule_479453),
                    R.string.zm_scheduled_message_delete_schedule_button_479453,
                    R.string.zm_scheduled_message_delete_schedule_cancel_button_479453,
                    DialogInterface.OnClickListener { dialog, whichButton ->
                        getScheduleViewModel()?.deleteSchedule(item.getDraftId())
                    }
                )

                DraftTracking.trackDeleteSchedule(ChatSessionProvider.getMessengerInst())
            }
        }
    }

    /**
     * A nested, not inner, class, so it reaches the fragment only through the explicit reference;
     * Kotlin lets it write the fragment's private fields.
     */
    private class DraftSendCallback(
        private val fragment: MMDraftsScheduleFragment,
        private val chatInputFragment: MMChatInputFragment
    ) : DraftCallback {
        /**
         * Both success callbacks show the same toast and clear isSendPending so another send can
         * start.
         */
        override fun onDraftSent(sessionId: String?, threadId: String?, draftId: String?) {
            ToastUtil.showToast(R.string.zm_draft_tab_sent_message_478534, Toast.LENGTH_LONG)
            fragment.isSendPending = false
        }

        /**
         * Marks a send as pending, then posts sendDraft to the main looper so it runs after this
         * callback has returned.
         */
        override fun onInputReady() {
            fragment.isSendPending = true

            Handler(Looper.getMainLooper()).post{ resetChatInput(chatInputFragment) }
        }

        override fun onMessageSent(sessionId: String?, threadId: String?) {
            ToastUtil.showToast(R.string.zm_draft_tab_sent_message_478534, Toast.LENGTH_LONG)
            fragment.isSendPending = false
        }

        /**
         * Clearing the spinner and the pending flag lets the user retry "send now".
         */
        override fun onSendFailed(sessionId: String?, threadId: String?) {
            fragment.swipeRefreshLayout?.isRefreshing = false
            fragment.isSendPending = false
        }

        private fun resetChatInput(chatInputFragment: MMChatInputFragment) {
            chatInputFragment.sendDraft()
        }
    }

}
