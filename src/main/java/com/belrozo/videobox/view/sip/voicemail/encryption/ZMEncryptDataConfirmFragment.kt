/*
 * Shows a confirmation page for one EncryptionState taken from the fragment arguments: a list of
 * checkable rows under a top bar that is chosen by that state. onCreate must store the state
 * before onViewCreated builds the top bar, the adapter and the view model observers. Row check
 * changes from the adapter update selectedItems and the top bar count. The view model drives the
 * page through list, loading, message and page-state LiveData, and page events can open a
 * follow-up confirm page or an alert. A global handler broadcasts finish events that close pages
 * whose state matches, and each companion entry point does nothing while web sign-on is off.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.ptapp.ZmPTApp
import us.zoom.core.helper.ZMLog
import us.zoom.libtools.utils.ZmDeviceUtils
import us.zoom.proguard.AlertDialogUtil
import us.zoom.proguard.DefaultTopBar
import us.zoom.proguard.EncryptDataAlertHost
import us.zoom.proguard.EncryptDataIdentityItem
import us.zoom.proguard.EncryptDataItem
import us.zoom.proguard.ExtraTopBar
import us.zoom.proguard.TopBarView
import us.zoom.proguard.EncryptDataProtoConverter
import us.zoom.proguard.ValueEvent
import us.zoom.proguard.ZmBaseFragment
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

/**
 * ZMEncryptDataConfirmFragment 用来展示各种确认页，支持多选
 */
class ZMEncryptDataConfirmFragment : ZmBaseFragment(), SimpleActivity.ActivityCallback,
    ZMEncryptDataGlobalHandler.GlobalFinishListener {
    private lateinit var topBarContainer: ViewGroup
    private lateinit var rvEncryptInfoList: RecyclerView
    private lateinit var adapter: ZMEncryptDataAdapter
    /**
     * Set only in onCreate, from the parcelable argument, and read by the top bar choice, the
     * finish filters and the event handling.
     */
    private lateinit var pageType: EncryptionState
    /**
     * Stays null when the chosen top bar is not a TopBarView, for example the plain View used for
     * NoneState, so count updates are then skipped.
     */
    private var topBar: TopBarView? = null

    /**
     * Scoped to this fragment, so it is created on first access and lives as long as the fragment.
     */
    private val viewModel: VoicemailEncryptConfirmViewModel by viewModels()
    /**
     * Kept in check order; add does not test for duplicates, and remove drops the first equal
     * entry.
     */
    private val selectedItems = mutableListOf<EncryptDataIdentityItem>()
    /**
     * Only non-empty ids are kept, in selection order: items with ids "a", null and "" give ["a"].
     * The result is passed into a RevokeState.
     */
    val selectedNames: List<String>
        get() {
            return selectedItems.filter { !it.getId().isNullOrEmpty() }
                .map { it.getId()!! }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pageType = arguments?.getParcelable<EncryptionState>(ARG_PAGE_TYPE)
        // Without a page type the page cannot be built, so it logs and closes before anything else
        // is set up.
        if (pageType == null) {
            ZMLog.e(TAG, "page type is null.")
            tryFinish()
            return
        }
        this.pageType = pageType
        // Matched by the call in onDestroy; it only has an effect for UpdateAlertState.
        setDataHandlerActive(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_encrypt_data_confirm, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        setDataHandlerActive(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches addListener in onViewCreated, so finish events stop once the view is gone.
        ZMEncryptDataGlobalHandler.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no context, none of the views, the adapter or the observers are set up.
        val context = context ?: return
        this.topBarContainer = view.findViewById(R.id.topBarContainer)
        this.rvEncryptInfoList = view.findViewById(R.id.rvEncryptInfoList)
        // The top bar is added first; it reads selectedItems, which is still empty here, so it
        // starts with a count of 0.
        addTopBar(topBarContainer)

        adapter = ZMEncryptDataAdapter(context).also {
            it.onCheckedChange = { item, isSelected -> onSelectionChanged(item, isSelected) }
        }
        rvEncryptInfoList.adapter = adapter
        rvEncryptInfoList.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // This must run after the adapter is assigned, because the loading observer writes
        // adapter.enabled.
        initViewModel()
        ZMEncryptDataGlobalHandler.addListener(this)
        // Closes the page without animation if the user is not web signed on when the view is
        // created.
        if (!ZmPTApp.getInstance().getLoginApp().isWebSignedOn()) {
            tryFinish(false)
        }
    }

    override fun onKeyboardClosed() {

    }

    override fun onKeyboardOpen() {

    }

    override fun onSearchRequested(): Boolean {
        return false
    }

    override fun shouldIntercept(): Boolean {
        // Returns the inverse of the state's flag.
        return !pageType.getFlag()
    }

    override fun isDismissible(): Boolean {
        return false
    }

    /**
     * FINISH_ALL closes the page for any state. FINISH_ACTIVITY closes only EmptyState pages.
     * FINISH_REVIEW closes only UpdateAlertState and IdentityTimeState pages. Any other event type
     * is ignored.
     */
    override fun onGlobalFinishEvent(eventType: GlobalFinishEventType) {
        when (eventType) {
            GlobalFinishEventType.FINISH_ALL -> {
                tryFinish(false)
            }

            GlobalFinishEventType.FINISH_ACTIVITY -> {
                if (pageType is EncryptionState.EmptyState) {
                    tryFinish(false)
                }
            }

            GlobalFinishEventType.FINISH_REVIEW -> {
                if (pageType is EncryptionState.UpdateAlertState || pageType is EncryptionState.IdentityTimeState) {
                    tryFinish(false)
                }
            }

            else -> {

            }
        }
    }

    /**
     * 尝试关闭当前页面
     */
    fun tryFinish(withAnim: Boolean = true) {
        // On a phone whose activity is already finishing the call is skipped; on a tablet
        // finishFragment always runs.
        if (!ZmDeviceUtils.isTabletNew(context) && activity?.isFinishing == true) {
            return
        }
        finishFragment(withAnim)
    }

    private fun setDataHandlerActive(active: Boolean) {
        // Only UpdateAlertState pages switch the handler's update-dialog flag, so other states
        // leave it unchanged.
        if (pageType is EncryptionState.UpdateAlertState) {
            ZMEncryptDataGlobalHandler.setUpdateDialogActive(active)
        }
    }

    private fun initViewModel() {
        // The view model gets the page type before any LiveData is observed.
        viewModel.updatePageType(pageType)
        viewModel.getListItems().observe(viewLifecycleOwner, Observer { data ->
            updateList(data)
        })
        // Row interaction is turned off while an action is loading and turned back on when it
        // ends.
        viewModel.getActionLoading().observe(viewLifecycleOwner, Observer { isLoading ->
            adapter.enabled = !isLoading
        })
        viewModel.getToastMessage()
            .observe(
                viewLifecycleOwner,
                Observer<ValueEvent<Pair<String, String>>> { data ->
                    data.getContentIfNotHandled()?.let {
                        showMessageDialog(it.first, it.second)
                    }
                })
        viewModel.getPageState()
            .observe(viewLifecycleOwner, Observer { data ->
                val event = data.getContentIfNotHandled()
                if (event is ConfirmEvent.ShowPageEvent) {
                    // A ShowPageEvent only opens a revoke page from EmptyState (ACTIVITY) or from
                    // UpdateAlertState or IdentityTimeState (REVIEW). For example, an
                    // IdentityTimeState page builds RevokeState(selectedNames, seqno, REVIEW).
                    // Other states return without doing anything.
                    val dataLostFromType = when {
                        pageType is EncryptionState.EmptyState -> {
                            DataLostFromType.ACTIVITY
                        }
                        pageType is EncryptionState.UpdateAlertState || pageType is EncryptionState.IdentityTimeState -> {
                            DataLostFromType.REVIEW
                        }
                        else -> {
                            return@Observer
                        }
                    }
                    val revokeState = EncryptionState.RevokeState(
                        selectedNames,
                        viewModel.getSeqno(),
                        dataLostFromType
                    )
                    // On a tablet the new page is added as a child of the alert host; on a phone
                    // it opens through SimpleActivity.
                    if (ZmDeviceUtils.isTabletNew()) {
                        showAsChild(this, revokeState)
                    } else {
                        showInFragment(this, revokeState)
                    }
                } else if (event is ConfirmEvent.CloseEvent) {
                    tryFinish()
                } else if (event is ConfirmEvent.ShowSelectionEvent) {
                    // The tablet and phone paths pass the same title and prompt and differ only in
                    // how the alert is attached.
                    if (ZmDeviceUtils.isTabletNew()) {
                        EncryptDataAlertFragment.showFromParent(this, event.getTitle(), event.getPrompt())
                    } else {
                        EncryptDataAlertFragment.show(this, event.getTitle(), event.getPrompt())
                    }
                } else if (event is ConfirmEvent.FinishTypeEvent) {
                    val type = event.getType()
                    // Only REVOKE is handled. FINISH_REVIEW is sent first, which also closes this
                    // page when it is an UpdateAlertState or IdentityTimeState page. An
                    // UpdateAlertState built with an empty identity bean is then opened.
                    if (type == UpdateAlertFromType.REVOKE) {
                        ZMEncryptDataGlobalHandler.sendFinishEvent(GlobalFinishEventType.FINISH_REVIEW)
                        val state = EncryptionState.UpdateAlertState(
                            -1,
                            EncryptDataProtoConverter.emptyIdentityBean(),
                            type
                        )
                        if (ZmDeviceUtils.isTabletNew()) {
                            showAsChild(this, state)
                        } else {
                            showInFragment(this, state)
                        }
                    }
                }
            })
    }

    /**
     * Runs on each list emission from the view model and replaces the whole adapter data set.
     */
    private fun updateList(list: List<EncryptDataItem>) {
        // The selection is cleared before the new rows are shown, because old items may no longer
        // be in the list, and the top bar count follows.
        selectedItems.clear()
        topBar?.setSelectedCount(selectedItems.size)
        adapter.setData(list)
        adapter.notifyDataSetChanged()
    }

    private fun showMessageDialog(title: String, message: String) {
        val activity = activity
        // The dialog needs a ZMActivity host; with any other activity the message is dropped.
        if (activity !is ZMActivity) {
            return
        }
        AlertDialogUtil.show(
            activity,
            title,
            message,
            R.string.zm_encrypt_data_okay_386885,
            false
        ) { _, _ ->
            tryFinish()
        }
    }

    private fun addTopBar(container: ViewGroup) {
        val ctx = context ?: return
        // Each state maps to its own top bar, and RevokeState also passes its from type. NoneState
        // gets an empty View, so it shows no selection count.
        val view = when (val state = pageType) {
            is EncryptionState.NoneState -> {
                View(ctx)
            }

            is EncryptionState.InfoState -> {
                DefaultTopBar(ctx, this, viewModel)
            }

            is EncryptionState.IdentityState -> {
                FirstSignInTopBar(ctx, this, viewModel)
            }

            is EncryptionState.IdentityTimeState -> {
                RevokeTopBar(ctx, this, viewModel)
            }

            is EncryptionState.BackupState -> {
                ShareTopBar(ctx, this, viewModel)
            }

            is EncryptionState.EmptyState -> {
                ActivityTopBar(ctx, this, viewModel)
            }

            is EncryptionState.MetadataState -> {
                ExtraTopBar(ctx, this, viewModel)
            }

            is EncryptionState.UpdateAlertState -> {
                UpdateAlertTopBar(ctx, this, viewModel)
            }

            is EncryptionState.RevokeState -> {
                DataLostTopBar(ctx, this, viewModel, state.getFromType())
            }
        }
        // The top bar fills the container's width and wraps its content's height.
        container.addView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ))
        if (view is TopBarView) {
            topBar = view
            view.setSelectedCount(selectedItems.size)
        }
    }

    private fun onSelectionChanged(item: EncryptDataIdentityItem, isSelected: Boolean) {
        if (isSelected) {
            selectedItems.add(item)
        } else {
            selectedItems.remove(item)
        }
        // The count always reflects the current size of selectedItems after the add or remove.
        topBar?.setSelectedCount(selectedItems.size)
    }

    companion object {
        private const val TAG = "PBXEncryptVoicemailConfirmFragment"

        private const val ARG_PAGE_TYPE = "arg_page_type"

        @JvmStatic
        fun showInActivity(activity: ZMActivity, pageType: EncryptionState) {
            if (!ZmPTApp.getInstance().getLoginApp().isWebSignedOn) {
                return
            }
            val args = Bundle()
            args.putParcelable(ARG_PAGE_TYPE, pageType)
            SimpleActivity.show(
                activity,
                ZMEncryptDataConfirmFragment::class.java.name,
                args,
                0,
                pageType is EncryptionState.UpdateAlertState
            )
        }

        @JvmStatic
        fun showAsChild(fragment: Fragment, pageType: EncryptionState) {
            if (!ZmPTApp.getInstance().getLoginApp().isWebSignedOn) {
                return
            }
            val target = fragment.parentFragment
            // Inside an EncryptDataAlertHost parent the page is added as a child; otherwise it
            // falls back to the fragment manager of a ZmBaseFragment. If neither applies, nothing
            // is shown.
            when {
                target is EncryptDataAlertHost -> {
                    val childFragment = ZMEncryptDataConfirmFragment()
                    val args = Bundle()
                    args.putParcelable(ARG_PAGE_TYPE, pageType)
                    childFragment.arguments = args
                    // The state's flag is forwarded to the host along with the new child page.
                    target.showFragment(childFragment, pageType.getFlag())
                }

                fragment is ZmBaseFragment -> {
                    // May pass a null manager through to showInManager.
                    showInManager(fragment.getFragmentManagerByType(ZmBaseFragment.FRAGMENT_MANAGER_ACTIVITY), pageType)
                }
            }
        }

        @JvmStatic
        fun showInFragment(fragment: Fragment, pageType: EncryptionState) {
            if (!ZmPTApp.getInstance().getLoginApp().isWebSignedOn) {
                return
            }
            val args = Bundle()
            args.putParcelable(ARG_PAGE_TYPE, pageType)
            // The last argument to SimpleActivity.show is 1 for UpdateAlertState and 0 for every
            // other state.
            val isReview = pageType is EncryptionState.UpdateAlertState
            SimpleActivity.show(
                fragment,
                ZMEncryptDataConfirmFragment::class.java.name,
                args,
                0,
                if (isReview) {
                    1
                } else {
                    0
                }
            )
        }

        @JvmStatic
        fun showInManager(manager: FragmentManager?, pageType: EncryptionState) {
            if (!ZmPTApp.getInstance().getLoginApp().isWebSignedOn) {
                return
            }
            val args = Bundle()
            args.putParcelable(ARG_PAGE_TYPE, pageType)
            // The state's flag is handed to EncryptDataAlertHost.show together with the page class
            // name and the arguments.
            val flag = pageType.getFlag()
            EncryptDataAlertHost.show(
                manager,
                ZMEncryptDataConfirmFragment::class.java.name,
                args,
                flag
            )
        }
    }
}
