/*
 * Backs a confirmation screen for encrypted-data identities, devices, backup keys and
 * single-voicemail access, turning encryption-service results into a list of EncryptDataItem rows
 * plus one-shot page and toast events. The caller sets a page state with updatePageType, which
 * either builds the list at once or starts an async request through BackupKeyManager or
 * VoicemailEncryptionManager. Each request stores a fresh request id, and the two listeners
 * registered in init accept only the callback whose id matches. The screen's actions then send
 * review, revoke, approve or provision requests with the shared seqno. Their callbacks close the
 * page, emit finish events or go through a bounded retry path in handleErrorCode.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.app.Application
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrozo.videobox.ptapp.PTAppProtos
import com.belrozo.videobox.sip.server.IZmKbServiceSinkUI
import com.belrozo.videobox.sip.server.IZmKbVoicemailHandler
import com.belrozo.videobox.sip.server.VoicemailEncryptionManager
import kotlin.Pair
import us.zoom.core.helper.ZMLog
import us.zoom.module.api.zmail.FirstStatus
import us.zoom.module.api.zmail.IZMailService
import us.zoom.proguard.AccountDomainBean
import us.zoom.proguard.BackupKeyManager
import us.zoom.proguard.DescriptionItem
import us.zoom.proguard.DeviceInfo
import us.zoom.proguard.EmailBean
import us.zoom.proguard.EncryptDataIdentityItem
import us.zoom.proguard.EncryptDataItem
import us.zoom.proguard.EncryptDataProtoConverter
import us.zoom.proguard.ExtensionBean
import us.zoom.proguard.IdentityBean
import us.zoom.proguard.KeyLabelItem
import us.zoom.proguard.ListItemFactory
import us.zoom.proguard.EncryptDataLoadingItem
import us.zoom.proguard.ModuleServiceLocator
import us.zoom.proguard.PhoneNumberBean
import us.zoom.proguard.PhoneNumberFormatter
import us.zoom.proguard.TimeFormatter
import us.zoom.proguard.ToastUtil
import us.zoom.proguard.ValueEvent
import us.zoom.videomeetings.R

/**
 * The ViewModel owns the listener registration for its lifetime and exposes read-only LiveData, so
 * the view observes the state and never writes it.
 */
class VoicemailEncryptConfirmViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

        private const val TAG = "PBXEncryptVoicemailConfirmViewModel"

        /**
         * Failures allowed before giving up: with retryCount starting at 0, the first two failures
         * raise it to 1 and then 2, and the third failure takes the give-up branch.
         */
        private const val RETRY_LIMIT = 2

    }
    /**
     * Shared by the provisioning callback and handleErrorCode, so failures from either path count
     * toward the same RETRY_LIMIT. It is never lowered.
     */
    private var retryCount = 0

    /**
     * Set only when updateListForNewAccount builds a full list, not while it shows the loading
     * row. It stays null for every other page state.
     */
    private var dataDetail: IdentityBean? = null

    /**
     * Selects how the list is built, which toast text is shown and which finish event is sent. It
     * must be set through updatePageType before any action method relies on it.
     */
    private var pageType: EncryptionState = EncryptionState.NoneState
    /**
     * Sequence value sent with review, revoke and approve requests. It is taken from the page
     * state's timestamp or from the latest identity and backup-key results, so each action uses
     * the value from the most recent load.
     */
    private var seqno: Long = 0L

    /**
     * One id per request kind. Each request overwrites its id, so a callback carrying an older id,
     * or one meant for another instance, fails the equality check and is dropped.
     */
    private var provisionRequestId = ""
    private var identityRequestId = ""
    private var reviewRequestId = ""
    private var backupKeyRequestId = ""
    private var approveRequestId = ""
    private var canDecryptRequestId = ""
    private var revokeRequestId = ""

    /**
     * Full replacement list for the adapter. Every builder creates a new ArrayList and assigns it,
     * and no builder edits the current value in place.
     */
    private val listItems = MutableLiveData<ArrayList<EncryptDataItem>>()

    /**
     * Loading flag for the initial content fetches: identity, backup-key review and can-decrypt.
     */
    private val loadingState = MutableLiveData<Boolean>()

    /**
     * Busy flag for the user-triggered actions. It is set before review, revoke, approve or
     * provision and cleared in the matching callback.
     */
    private val actionLoading = MutableLiveData<Boolean>()

    /**
     * Wrapped in ValueEvent so that close, finish and selection events fire once and are not
     * replayed when an observer re-subscribes.
     */
    private val pageState = MutableLiveData<ValueEvent<ConfirmEvent>>()

    /**
     * The pair holds a title and a subtitle. Only showUnableInputKeyError posts it.
     */
    private val toastMessage = MutableLiveData<ValueEvent<Pair<String, String>>>()

    // Whether the reviewed data contains new devices or keys.
    private val hasDevices = MutableLiveData(false)

    /**
     * Receives encryption-service callbacks. Every handler first compares the incoming requestId
     * with the id stored for its request kind.
     */
    private val deviceListener = object : IZmKbServiceSinkUI.KbServiceListener {
        override fun OnProvisionFirstDevice(requestId: String?, result: PTAppProtos.ZmProvisionFirstDeviceErrorOrResultProto) {
            val service = ModuleServiceLocator.getInstance().getService<IZMailService>(IZMailService::class.java)
            if (requestId != provisionRequestId) {
                service?.onInitDeviceManagementFinished(false, FirstStatus.UNKNOWN)
                return
            }
            // On success this toasts, asks the page to close, reports a positive result to the
            // mail service if one is located, and marks the device as provisioned globally.
            if (result.isResult) {
                ToastUtil.showToast(getApplication<Application>().resources.getString(R.string.zm_encrypt_data_toast_new_device_added_386885), 1)
                pageState.value = ValueEvent(ConfirmEvent.CloseEvent)
                service?.onInitDeviceManagementFinished(true, FirstStatus.YES)
                ZMEncryptDataGlobalHandler.setDeviceProvisioned(true)
            } else {
                if (result.hasErrorDesc()) {
                    val errorDesc = result.errorDesc
                    ZMLog.e(TAG, "[OnProvisionFirstDevice] error, code: ${errorDesc.errorCode}, msg: ${errorDesc.errorMsg}")
                    ToastUtil.showToast(errorDesc.errorMsg, 1)
                }

                // On failure the page stays open until RETRY_LIMIT is used up, so the user can
                // press provision again. After that the page closes and the mail service receives
                // false.
                if (retryCount < RETRY_LIMIT) {
                    retryCount += 1
                } else {
                    pageState.value = ValueEvent(ConfirmEvent.CloseEvent)
                    service?.onInitDeviceManagementFinished(false, FirstStatus.YES)
                }
            }
            // Cleared on every matching callback, whether it succeeded, failed or will be retried.
            actionLoading.value = false
        }

        override fun OnGetIdentityAndDevices(requestId: String?, result: PTAppProtos.ZmIdentityAndDevicesErrorOrResultProto) {
            if (requestId != identityRequestId) return
            if (result.isResult && result.hasResult()) {
                // The seqno from this result becomes the one later review and revoke calls send.
                seqno = result.result.seqno
                // The placeholder was built by startBackupKeyFlow with isShowLoading true. Passing
                // false here swaps in the real rows, and updateList chooses the layout by
                // pageType.
                updateList(EncryptDataProtoConverter.toIdentityBean(result.result), false)
            } else if (result.hasErrorDesc()) {
                ZMLog.e(TAG, "[OnGetIdentityAndDevices] error, code: ${result.errorDesc.errorCode}, msg: ${result.errorDesc.errorMsg}")
            }
            loadingState.value = false
        }

        override fun OnReviewIdentityAndDevices(requestId: String?, result: PTAppProtos.ZmReviewIdentityAndDevicesErrorOrResultProto) {
            if (requestId != reviewRequestId) return
            actionLoading.value = false
            // A response counts as success when it is a result or simply carries no error
            // description.
            if (result.isResult || !result.hasErrorDesc()) {
                // Update-alert pages show the approved text. Identity-time, empty and revoke pages
                // show the revoked text, and other states show no toast.
                val targetHint = when (pageType) {
                    is EncryptionState.UpdateAlertState -> {
                        getApplication<Application>().getString(R.string.zm_encrypt_data_toast_new_device_approved_386885)
                    }
                    is EncryptionState.IdentityTimeState, is EncryptionState.EmptyState, is EncryptionState.RevokeState -> {
                        getApplication<Application>().getString(R.string.zm_encrypt_data_toast_new_device_revoked_386885)
                    }
                    else -> {
                        null
                    }
                }
                if (targetHint != null) {
                    ToastUtil.showToast(targetHint, 1)
                }
                sendFinishEventAfterReview()
            } else {
                val errorCode = result.errorDesc.errorCode
                ZMLog.e(TAG, "[OnReviewIdentityAndDevices] error, code: $errorCode, msg: ${result.errorDesc.errorMsg}")
                handleErrorCode(errorCode)
            }
        }

        override fun OnGetDevicesToReviewForBackupKey(requestId: String?, result: PTAppProtos.ZmDevicesToReviewForBackupKeyErrorOrResultProto) {
            if (requestId != backupKeyRequestId) return
            if (result.isResult && result.hasResult()) {
                val review = EncryptDataProtoConverter.toBackupKeyReview(result.result)
                seqno = review.seqno
                // A null device list is treated as empty, which makes updateDeviceItems post the
                // all-up-to-date selection event.
                updateDeviceItems(review.devices ?: emptyList(), false)
            } else if (result.hasErrorDesc()) {
                ZMLog.e(TAG, "[OnGetDevicesToReviewForBackupKey] error, code: ${result.errorDesc.errorCode}, msg: ${result.errorDesc.errorMsg}")
                // Error code 20002 shows a toast and closes the page. Any other error, or a
                // response with neither result nor error, posts the unable-to-input-key title and
                // subtitle instead.
                if (result.errorDesc.errorCode == 20002) {
                    ToastUtil.showToast(getApplication<Application>().getString(R.string.zm_encrypt_data_toast_incorrect_key_386885), 1)
                    pageState.value = ValueEvent(ConfirmEvent.CloseEvent)
                } else {
                    showUnableInputKeyError()
                }
            } else {
                showUnableInputKeyError()
            }
            loadingState.value = false
        }

        override fun OnApproveFromBackupKey(requestId: String?, success: Boolean, error: PTAppProtos.ZmKbErrorDescProto?) {
            if (requestId != approveRequestId) return
            actionLoading.value = false
            // A failed callback with a null error leaves the page as it is, with only the busy
            // flag cleared above.
            if (success) {
                pageState.value = ValueEvent(ConfirmEvent.CloseEvent)
            } else if (error != null) {
                ZMLog.e(TAG, "[OnApproveFromBackupKey] error, code: ${error.errorCode}, msg: ${error.errorMsg}")
                // Error code 20003 shows the all-up-to-date selection. Every other code goes
                // through the shared handler.
                if (error.errorCode == 20003) {
                    showAllUpToDate()
                } else {
                    handleErrorCode(error.errorCode)
                }
            }
        }

        override fun OnRevokeDevice(requestId: String?, result: PTAppProtos.ZmKbErrorOrSuccessProto) {
            if (requestId != revokeRequestId) return
            actionLoading.value = false
            // Same success test and toast choice as the review callback.
            if (result.isResult || !result.hasErrorDesc()) {
                val targetHint = when (pageType) {
                    is EncryptionState.UpdateAlertState -> {
                        getApplication<Application>().getString(R.string.zm_encrypt_data_toast_new_device_approved_386885)
                    }
                    is EncryptionState.IdentityTimeState, is EncryptionState.EmptyState, is EncryptionState.RevokeState -> {
                        getApplication<Application>().getString(R.string.zm_encrypt_data_toast_new_device_revoked_386885)
                    }
                    else -> {
                        null
                    }
                }
                if (targetHint != null) {
                    ToastUtil.showToast(targetHint, 1)
                }
                // The close event is posted here, and sendFinishEventAfterReview then adds the
                // finish event that matches the page state.
                pageState.value = ValueEvent(ConfirmEvent.CloseEvent)
                sendFinishEventAfterReview()
            } else {
                val errorCode = result.errorDesc.errorCode
                ZMLog.e(TAG, "[OnRevokeDevice] error, code: $errorCode, msg: ${result.errorDesc.errorMsg}")
                handleErrorCode(errorCode)
            }
        }

    }

    /**
     * Handles the can-decrypt answer for the single voicemail metadata sent by
     * showErrorForRequest.
     */
    private val voicemailListener = object : IZmKbVoicemailHandler.KbVoicemailListener {
        override fun OnCanDecrypt(requestId: String?, result: PTAppProtos.ZmKbCanDecryptResponseErrorOrResultProto) {
            if (requestId != canDecryptRequestId) return
            if (result.isResult && result.hasResult()) {
                val canDecrypt = result.result
                // The request carries exactly one metadata string, so any result count other than
                // one is logged and ignored.
                if (canDecrypt.resultsCount != 1) {
                    ZMLog.e(TAG, "[OnCanDecrypt] more than one result, the page just for single voicemail.")
                    return
                }
                // Devices allowed to decrypt the voicemail are converted and shown with isSending
                // false, which replaces the loading row.
                val devices = canDecrypt.getResults(0).devicesWithAccessList.map { EncryptDataProtoConverter.toDeviceInfo(it) }
                updateDevicesToReview(devices, false)
                loadingState.value = false
            } else {
                if (result.hasErrorDesc()) {
                    val error = result.errorDesc
                    ZMLog.e(TAG, "[OnCanDecrypt] error, code: ${error.errorCode}, msg: ${error.errorMsg}")
                }
                // Any failure, with or without an error description, closes the page.
                pageState.value = ValueEvent(ConfirmEvent.CloseEvent)
            }
        }
    }

    /**
     * Registration happens once per instance. onCleared removes both listeners so the singletons
     * keep no reference to a dead ViewModel.
     */
    init {
        IZmKbServiceSinkUI.getInstance().addListener(this.deviceListener)
        IZmKbVoicemailHandler.getInstance().addListener(this.voicemailListener)
    }

    fun getToastMessage(): LiveData<ValueEvent<Pair<String, String>>> {
        return toastMessage
    }

    fun getDataDetail(): IdentityBean? {
        return dataDetail
    }

    fun getLoadingState(): LiveData<Boolean> {
        return loadingState
    }

    fun getHasDevices(): LiveData<Boolean> {
        return hasDevices
    }

    fun getListItems(): LiveData<ArrayList<EncryptDataItem>> {
        return listItems
    }

    fun getPageState(): LiveData<ValueEvent<ConfirmEvent>> {
        return pageState
    }

    fun getPageType(): EncryptionState {
        return pageType
    }

    fun getActionLoading(): LiveData<Boolean> {
        return actionLoading
    }

    fun getSeqno(): Long {
        return seqno
    }

    override fun onCleared() {
        IZmKbServiceSinkUI.getInstance().removeListener(this.deviceListener)
        IZmKbVoicemailHandler.getInstance().removeListener(voicemailListener)
    }

    /**
     * Routed through toastMessage rather than ToastUtil so the view can render a title and
     * subtitle together.
     */
    private fun showUnableInputKeyError() {
        val title = getApplication<Application>().getString(R.string.zm_encrypt_data_unable_input_key_386885)
        val subTitle = getApplication<Application>().getString(R.string.zm_encrypt_data_try_again_later_386885)
        toastMessage.value = ValueEvent(Pair(title, subTitle))
    }

    /**
     * Emitted as a page event with title and subtitle, so the view decides how to present the
     * selection.
     */
    private fun showAllUpToDate() {
        val title = getApplication<Application>().getString(R.string.zm_encrypt_data_all_up_to_date_title_386885)
        val subTitle = getApplication<Application>().getString(R.string.zm_encrypt_data_all_up_to_date_prompt_386885)
        pageState.value = ValueEvent(ConfirmEvent.ShowSelectionEvent(title, subTitle))
    }

    /**
     * Chooses the global finish event from the page state. Revoke pages also close themselves and
     * pick the event from their origin: REVIEW or ACTIVITY. Any other origin sends no event.
     */
    private fun sendFinishEventAfterReview() {
        when (val state = this.pageType) {
            is EncryptionState.RevokeState -> {
                pageState.value = ValueEvent(ConfirmEvent.CloseEvent)
                if (state.getFromType() == DataLostFromType.REVIEW) {
                    ZMEncryptDataGlobalHandler.sendFinishEvent(GlobalFinishEventType.FINISH_REVIEW)
                } else if (state.getFromType() == DataLostFromType.ACTIVITY) {
                    ZMEncryptDataGlobalHandler.sendFinishEvent(GlobalFinishEventType.FINISH_ACTIVITY)
                }
            }
            is EncryptionState.EmptyState -> {
                ZMEncryptDataGlobalHandler.sendFinishEvent(GlobalFinishEventType.FINISH_ACTIVITY)
            }
            is EncryptionState.UpdateAlertState,
            is EncryptionState.IdentityTimeState -> {
                ZMEncryptDataGlobalHandler.sendFinishEvent(GlobalFinishEventType.FINISH_REVIEW)
            }
            else -> {
                ZMLog.e(TAG, "[sendFinishEventAfterReview] call in a unsupported page")
            }
        }
    }

    /**
     * Valid only in BackupState, because the request needs that state's backup key. Other states
     * only log.
     */
    private fun getDevicesToReviewForBackupKey() {
        val state = this.pageType
        if (state !is EncryptionState.BackupState) {
            ZMLog.e(TAG, "[getDevicesToReviewForBackupKey] current page type is not PageType.Share.")
            return
        }
        loadingState.value = true
        // Shows the header with a loading row until OnGetDevicesToReviewForBackupKey rebuilds the
        // list.
        updateDeviceItems(emptyList(), true)
        BackupKeyManager.apply {
            backupKeyRequestId = randomIdentity()
            requestDevicesToReview(backupKeyRequestId, state.getBackupKey())
        }
    }

    /**
     * Shows a loading placeholder, then requests identity and devices. The answer arrives in
     * OnGetIdentityAndDevices, which dispatches on pageType, so pageType must already be set.
     */
    private fun startBackupKeyFlow() {
        loadingState.value = true
        updateList(EncryptDataProtoConverter.emptyIdentityBean(), true)
        BackupKeyManager.apply {
            identityRequestId = randomIdentity()
            requestIdentityAndDevices(identityRequestId)
        }
    }

    /**
     * approveIds may be null, as in the automatic call made when the identity-time list has no
     * devices. The result arrives in OnReviewIdentityAndDevices.
     */
    fun reviewDevices(approveIds: List<String>?, isSync: Boolean = false) {
        actionLoading.value = true
        BackupKeyManager.apply {
            reviewRequestId = randomIdentity()
            reviewIdentityAndDevices(reviewRequestId, seqno, approveIds, isSync)
        }
    }

    /**
     * Sends the current seqno with the ids to revoke. The result arrives in OnRevokeDevice.
     */
    fun revokeDevices(revokeIds: List<String>?, isSync: Boolean = false) {
        actionLoading.value = true
        BackupKeyManager.apply {
            revokeRequestId = randomIdentity()
            revokeDevice(revokeRequestId, seqno, revokeIds, isSync)
        }
    }

    /**
     * Valid only in BackupState, because the backup key comes from that state.
     */
    fun approveFromBackupKey() {
        val state = this.pageType
        if (state !is EncryptionState.BackupState) {
            ZMLog.e(TAG, "[approveFromBackupKey] current page type is not PageType.Share.")
            return
        }
        actionLoading.value = true
        BackupKeyManager.apply {
            approveRequestId = randomIdentity()
            // Passes the stored seqno together with a null list and false, which are the same two
            // trailing arguments reviewDevices uses by default.
            requestApproveFromBackupKey(approveRequestId, state.getBackupKey(), seqno, null, false)
        }
    }

    /**
     * Has no page-state check. The result arrives in OnProvisionFirstDevice.
     */
    fun provisionFirstDevice() {
        actionLoading.value = true
        BackupKeyManager.apply {
            provisionRequestId = randomIdentity()
            requestProvisionFirstDevice(provisionRequestId)
        }
    }

    /**
     * The field is stored before applyPageType runs, because the builders and the later callbacks
     * read pageType.
     */
    fun updatePageType(type: EncryptionState) {
        this.pageType = type
        applyPageType(type)
    }

    /**
     * States that carry data build the list right away. EmptyState, and UpdateAlertState coming
     * from REVOKE, fetch the data first, and MetadataState asks whether the voicemail can be
     * decrypted.
     */
    private fun applyPageType(type: EncryptionState) {
        when (type) {
            is EncryptionState.IdentityState -> updateAccountItems(type.getIdentityBean())
            is EncryptionState.IdentityTimeState -> {
                seqno = type.getTimestamp()
                updateIdentityTimeItems(type.getIdentityBean(), false)
            }
            is EncryptionState.BackupState -> {
                seqno = type.getTimestamp()
                updateDeviceItems(type.getDevices(), false)
            }
            is EncryptionState.UpdateAlertState -> {
                // Coming from REVOKE, the alert's own bean is ignored and fresh identity data is
                // loaded. Otherwise the state's timestamp and bean are used directly.
                if (type.getFromType() == UpdateAlertFromType.REVOKE) {
                    startBackupKeyFlow()
                } else {
                    seqno = type.getTimestamp()
                    updateListForNewAccount(type.getIdentityBean(), false)
                }
            }
            is EncryptionState.EmptyState -> startBackupKeyFlow()
            is EncryptionState.InfoState -> updateKeyItem(type.getInfo())
            is EncryptionState.MetadataState -> showErrorForRequest(type.getMetadata())
            is EncryptionState.RevokeState -> {
                seqno = type.getTimestamp()
                updateBackupItems()
            }
            else -> ZMLog.e(TAG, "[updatePageType] cannot handle this type.")
        }
    }

    /**
     * Sends one can-decrypt request for the given metadata and shows the metadata header with a
     * loading row until OnCanDecrypt answers.
     */
    private fun showErrorForRequest(metadata: String) {
        loadingState.value = true
        updateDevicesToReview(emptyList(), true)
        VoicemailEncryptionManager.apply {
            canDecryptRequestId = generateRequestId()
            canDecrypt(canDecryptRequestId, listOf(metadata))
        }
    }

    /**
     * Shared failure path for review, revoke and approve. Codes 1001 and 1002 have fixed handling,
     * and any other code is counted against RETRY_LIMIT.
     */
    private fun handleErrorCode(code: Int) {
        when (code) {
            // For 1001 a review toast is always shown. Revoke pages close, backup pages reload the
            // devices for their key, identity-time pages finish with REVOKE, and every other state
            // restarts the identity fetch.
            1001 -> {
                when (pageType) {
                    is EncryptionState.RevokeState -> {
                        pageState.value = ValueEvent(ConfirmEvent.CloseEvent)
                        ToastUtil.showToast(R.string.zm_encrypt_data_toast_review_new_device_386885, 1)
                    }
                    is EncryptionState.BackupState -> {
                        getDevicesToReviewForBackupKey()
                        ToastUtil.showToast(R.string.zm_encrypt_data_toast_review_new_device_386885, 1)
                    }
                    is EncryptionState.IdentityTimeState -> {
                        pageState.value = ValueEvent(ConfirmEvent.FinishTypeEvent(UpdateAlertFromType.REVOKE))
                        ToastUtil.showToast(R.string.zm_encrypt_data_toast_review_new_device_386885, 1)
                    }
                    else -> {
                        startBackupKeyFlow()
                        ToastUtil.showToast(R.string.zm_encrypt_data_toast_review_new_device_386885, 1)
                    }
                }
            }
            // Code 1002 only emits ShowPageEvent and does not touch retryCount.
            1002 -> {
                pageState.value = ValueEvent(ConfirmEvent.ShowPageEvent)
            }
            else -> {
                // While retries remain, a retry toast is shown and the page stays open. Revoke,
                // info and other states get no toast.
                if (retryCount < RETRY_LIMIT) {
                    retryCount += 1
                    val resId = when (pageType) {
                        is EncryptionState.UpdateAlertState, is EncryptionState.BackupState -> {
                            R.string.zm_encrypt_data_toast_unable_approve_retry_386885
                        }
                        is EncryptionState.IdentityTimeState, is EncryptionState.EmptyState -> {
                            R.string.zm_encrypt_data_toast_unable_remove_retry_386885
                        }
                        else -> {
                            null
                        }
                    }
                    if (resId != null) {
                        ToastUtil.showToast(resId, 1)
                    }
                } else {
                    // Once the limit is reached, the final toast is shown and the page is finished
                    // through sendFinishEventAfterReview.
                    val resId = when (pageType) {
                        is EncryptionState.UpdateAlertState, is EncryptionState.BackupState -> {
                            R.string.zm_encrypt_data_toast_unable_approve_386885
                        }
                        is EncryptionState.IdentityTimeState, is EncryptionState.EmptyState -> {
                            R.string.zm_encrypt_data_toast_unable_remove_386885
                        }
                        else -> {
                            null
                        }
                    }
                    if (resId != null) {
                        ToastUtil.showToast(resId, 1)
                    }
                    sendFinishEventAfterReview()
                }
            }
        }
    }

    /**
     * Times arrive in seconds and are scaled to milliseconds before formatting, for example
     * 1700000000 becomes 1700000000000.
     */
    private fun formatTime(time: Long): String {
        return TimeFormatter.formatStyleV4(getApplication<Application>(), time * 1000)
    }

    // When isShowRemoveTime is true, the removed time will be format and show in list.
    private fun addPhoneNumberItems(
        list: MutableList<EncryptDataItem>,
        inboxes: List<PhoneNumberBean>?,
        isShowRemoveTime: Boolean = false
    ) {
        // Null or empty input adds nothing, so callers can pass optional bean lists directly.
        if (inboxes == null || inboxes.isEmpty()) return
        val inboxHint = getApplication<Application>().getString(R.string.zm_encrypt_data_inbox_subtitle_386885)
        inboxes.forEach {
            if (it.phoneNumber.isNotEmpty()) {
                // The number is formatted before it is placed in the direct-number string. Entries
                // with an empty number are skipped.
                val inboxNumber = getApplication<Application>().getString(R.string.zm_encrypt_data_direct_number_386885, PhoneNumberFormatter.formatNumber(it.phoneNumber))
                if (isShowRemoveTime) {
                    list.add(
                        EncryptDataIdentityItem(
                            it.iconRes,
                            inboxNumber,
                            inboxHint,
                            getApplication<Application>().getString(R.string.zm_encrypt_data_removed_time_subtitle_386885, formatTime(it.removedTime)),
                            null,
                            null
                        )
                    )
                } else {
                    list.add(EncryptDataIdentityItem(it.iconRes, inboxNumber, inboxHint, null, null, null))
                }
            }
        }
    }

    // When isShowRemoveTime is true, the removed time will be format and show in list.
    private fun addEmailItems(list: MutableList<EncryptDataItem>, emails: List<EmailBean>?, isShowRemoveTime: Boolean = false) {
        if (emails == null || emails.isEmpty()) return
        val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_email_subtitle_386885)
        emails.forEach {
            // Entries with an empty address are skipped, so no blank rows appear.
            if (it.email.isNotEmpty()) {
                if (isShowRemoveTime) {
                    list.add(
                        EncryptDataIdentityItem(
                            it.iconRes,
                            it.email,
                            labelHint,
                            getApplication<Application>().getString(R.string.zm_encrypt_data_removed_time_subtitle_386885, formatTime(it.removedTime)),
                            null,
                            null
                        )
                    )
                } else {
                    list.add(EncryptDataIdentityItem(it.iconRes, it.email, labelHint, null, null, null))
                }
            }
        }
    }

    // When isShowRemoveTime is true, the removed time will be format and show in list.
    private fun addExtensionItems(
        list: MutableList<EncryptDataItem>,
        extensions: List<ExtensionBean>?,
        isShowRemoveTime: Boolean = false
    ) {
        if (extensions == null || extensions.isEmpty()) return
        val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_inbox_subtitle_386885)
        extensions.forEach {
            if (it.extensionNumber.isNotEmpty()) {
                // The extension number is inserted into its label string without extra formatting,
                // and the row reuses the inbox subtitle.
                val extension = getApplication<Application>().getString(R.string.zm_encrypt_data_extension_386885, it.extensionNumber)
                if (isShowRemoveTime) {
                    list.add(
                        EncryptDataIdentityItem(
                            it.iconRes,
                            extension,
                            labelHint,
                            getApplication<Application>().getString(R.string.zm_encrypt_data_removed_time_subtitle_386885, formatTime(it.removedTime)),
                            null,
                            null
                        )
                    )
                } else {
                    list.add(EncryptDataIdentityItem(it.iconRes, extension, labelHint, null, null, null))
                }
            }
        }
    }

    // When isShowRemoveTime is true, the removed time will be format and show in list.
    private fun addAccountDomainItems(
        list: MutableList<EncryptDataItem>,
        domains: List<AccountDomainBean>?,
        isShowRemoveTime: Boolean = false
    ) {
        // Callers pass one current domain wrapped in a list, or the bean's removed domains.
        if (domains == null || domains.isEmpty()) return
        val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_account_domain_subtitle_386885)
        domains.forEach {
            if (it.domain.isNotEmpty()) {
                if (isShowRemoveTime) {
                    list.add(
                        EncryptDataIdentityItem(
                            it.iconRes,
                            it.domain,
                            labelHint,
                            getApplication<Application>().getString(R.string.zm_encrypt_data_removed_time_subtitle_386885, formatTime(it.removedTime)),
                            null,
                            null
                        )
                    )
                } else {
                    list.add(EncryptDataIdentityItem(it.iconRes, it.domain, labelHint, null, null, null))
                }
            }
        }
    }

    /**
     * Used only on update-alert pages. It keeps the first two rows already shown, which are taken
     * to be the header, so the header does not change while data reloads. It falls back to the
     * new-devices header when fewer than two rows exist.
     */
    private fun addCachedItems(list: MutableList<EncryptDataItem>) {
        if (this.pageType !is EncryptionState.UpdateAlertState) return
        val source = this.listItems.value
        if (source.isNullOrEmpty() || source.size < 2) {
            list.addAll(ListItemFactory.getNewDevicesHeader(getApplication<Application>()))
        } else {
            list.add(source[0])
            list.add(source[1])
        }
    }

    /**
     * The revoke page shows only its factory header. All its data comes from the page state and
     * the action callbacks.
     */
    private fun updateBackupItems() {
        val list = ArrayList<EncryptDataItem>()
        list.addAll(ListItemFactory.getRevokeStateHeader(getApplication<Application>()))
        listItems.value = list
    }

    /**
     * The account label is added only when at least one account field is present, and the helpers
     * then skip any blank entries.
     */
    private fun updateAccountItems(bean: IdentityBean) {
        val list = ArrayList<EncryptDataItem>()
        list.addAll(ListItemFactory.getIdentityStateHeader(getApplication<Application>()))
        if (bean.description.isNullOrEmpty().not()) {
            list.add(DescriptionItem(bean.description))
        }
        val hasExtensions = !bean.extensions.isNullOrEmpty()
        val hasPhoneNumbers = !bean.phoneNumbers.isNullOrEmpty()
        val hasEmails = !bean.emails.isNullOrEmpty()
        val hasAccountDomain = bean.accountDomain != null
        if (hasExtensions || hasPhoneNumbers || hasEmails || hasAccountDomain) {
            val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_account_386885)
            list.add(KeyLabelItem(labelHint))
            addExtensionItems(list, bean.extensions)
            addPhoneNumberItems(list, bean.phoneNumbers)
            addEmailItems(list, bean.emails)
            if (hasAccountDomain) {
                // The non-null assertion holds because hasAccountDomain was checked just above.
                addAccountDomainItems(list, listOf(bean.accountDomain!!))
            }
        }
        listItems.value = list
    }

    /**
     * Builds the backup-key review list. With isSending true it shows the header and a loading row
     * and returns.
     */
    private fun updateDeviceItems(devices: List<DeviceInfo>, isSending: Boolean) {
        val list = ArrayList<EncryptDataItem>()
        list.addAll(ListItemFactory.getBackupStateHeader(getApplication<Application>()))
        if (isSending) {
            list.add(EncryptDataLoadingItem())
            listItems.value = list
            return
        }
        // One device gets the singular label and two or more get the plural label. An empty list
        // instead posts the all-up-to-date selection event and keeps only the header.
        if (devices.isNotEmpty()) {
            if (devices.size == 1) {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_device_386885)
                list.add(KeyLabelItem(labelHint))
            } else {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_devices_386885)
                list.add(KeyLabelItem(labelHint))
            }
            devices.forEach {
                // A name version greater than one adds the version to the name, for example
                // version 2 shows the versioned form and version 1 shows the plain name.
                val deviceName = if (it.nameVersion > 1) {
                    getApplication<Application>().getString(R.string.zm_encrypt_data_identity_with_version_386885, it.name, it.nameVersion)
                } else {
                    it.name
                }
                val registerTime = getApplication<Application>().getString(R.string.zm_encrypt_data_added_time_subtitle_450267, formatTime(it.addedTime))
                val accessTime = getApplication<Application>().getString(R.string.zm_encrypt_data_access_time_subtitle_450267, formatTime(it.lastAccessTime))
                val tag = it.id
                // The row whose id matches the globally tracked current device is marked with the
                // this-device style.
                val name = if (tag == ZMEncryptDataGlobalHandler.currentDevice?.id) {
                     applyThisDeviceStyle(deviceName)
                } else {
                    deviceName
                }
                list.add(
                    EncryptDataIdentityItem(
                        it.iconRes,
                        name,
                        registerTime,
                        accessTime,
                        null,
                        null
                    )
                )
            }
        } else {
            showAllUpToDate()
        }
        listItems.value = list
    }

    /**
     * Shows one backup-key row with its added time and no access time.
     */
    private fun updateKeyItem(deviceInfo: DeviceInfo) {
        val list = ArrayList<EncryptDataItem>()
        list.addAll(ListItemFactory.getKeyHeader(getApplication<Application>()))
        val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_key_386885)
        list.add(KeyLabelItem(labelHint))
        val name = getApplication<Application>().getString(R.string.zm_encrypt_data_key_item_title_386885, deviceInfo.name)
        val registerTime = getApplication<Application>().getString(R.string.zm_encrypt_data_added_time_subtitle_450267, formatTime(deviceInfo.addedTime))
        list.add(
            EncryptDataIdentityItem(
                deviceInfo.iconRes,
                name,
                registerTime,
                null,
                null,
                null
            )
        )
        listItems.value = list
    }

    /**
     * The localized text is parsed as HTML. When it holds exactly one underlined span, that range
     * is coloured with the action colour and the underline is removed. In any other case the
     * parsed text is returned without changes.
     */
    private fun applyThisDeviceStyle(deviceName: String): CharSequence {
        val finalHint = getApplication<Application>().getString(R.string.zm_encrypt_data_this_device_450267, deviceName)
        val result = Html.fromHtml(finalHint)
        val builder = SpannableStringBuilder(result)
        if (result is Spannable) {
            val underlineSpans = result.getSpans(0, result.length, UnderlineSpan::class.java)
            if (underlineSpans.size == 1) {
                val underlineSpan = underlineSpans[0]
                val start = result.getSpanStart(underlineSpan)
                val end = result.getSpanEnd(underlineSpan)
                // Indices come from the parsed text, and they stay valid because the builder was
                // created from that same text.
                builder.setSpan(ForegroundColorSpan(getApplication<Application>().resources.getColor(R.color.zm_v2_txt_action)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.removeSpan(underlineSpan)
            }
        }
        return builder
    }

    /**
     * Lists active devices for the identity-time page. New devices come first, and the current
     * device goes at the front of the other devices.
     */
    private fun updateIdentityTimeItems(bean: IdentityBean, isLoading: Boolean) {
        val list = ArrayList<EncryptDataItem>()
        list.addAll(ListItemFactory.getIdentityTimeStateHeader(getApplication<Application>()))
        if (isLoading) {
            list.add(EncryptDataLoadingItem())
            listItems.value = list
            return
        }
        if (bean.description.isNullOrEmpty().not()) {
            list.add(DescriptionItem(bean.description))
        }
        val newDevices = mutableListOf<EncryptDataIdentityItem>()
        val otherDevices = mutableListOf<EncryptDataIdentityItem>()
        val thisDevice = bean.currentDevice
        // A missing or inactive current device adds no row.
        if (thisDevice?.isActive == true) {
            val deviceName = if (thisDevice.nameVersion > 1) {
                getApplication<Application>().getString(R.string.zm_encrypt_data_identity_with_version_386885, thisDevice.name, thisDevice.nameVersion)
            } else {
                thisDevice.name
            }
            val name = applyThisDeviceStyle(deviceName)
            otherDevices.add(
                EncryptDataIdentityItem(
                    thisDevice.iconRes,
                    name,
                    null,
                    null,
                    null,
                    thisDevice.id
                )
            )
        }
        bean.devices?.forEach {
            if (it.isActive) {
                // Backup-key entries use the key title string and skip the version suffix.
                val deviceName = if (it.type == DeviceInfo.TYPE_BACKUP_KEY) {
                    getApplication<Application>().getString(R.string.zm_encrypt_data_key_item_title_386885, it.name)
                } else if (it.nameVersion > 1) {
                    getApplication<Application>().getString(R.string.zm_encrypt_data_identity_with_version_386885, it.name, it.nameVersion)
                } else {
                    it.name
                }
                val deviceItem = EncryptDataIdentityItem(
                    it.iconRes,
                    deviceName,
                    null,
                    null,
                    false,
                    it.id
                )
                // The isNew flag decides whether the row goes under the new-devices label or the
                // other-devices label.
                if (it.isNew) {
                    newDevices.add(deviceItem)
                } else {
                    otherDevices.add(deviceItem)
                }
            }
        }
        // Local flag, separate from the hasDevices LiveData field, which this method does not set.
        var hasDevices = false
        if (newDevices.isNotEmpty()) {
            if (newDevices.size == 1) {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_new_device_386885)
                list.add(KeyLabelItem(labelHint))
            } else {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_new_devices_386885)
                list.add(KeyLabelItem(labelHint))
            }
            list.addAll(newDevices)
            hasDevices = true
        }
        if (otherDevices.isNotEmpty()) {
            if (otherDevices.size == 1) {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_other_device_386885)
                list.add(KeyLabelItem(labelHint))
            } else {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_other_devices_386885)
                list.add(KeyLabelItem(labelHint))
            }
            list.addAll(otherDevices)
            hasDevices = true
        }
        // With no active devices at all, a review with null ids is sent and the page finishes with
        // REVOKE.
        if (!hasDevices) {
            reviewDevices(null, false)
            pageState.value = ValueEvent(ConfirmEvent.FinishTypeEvent(UpdateAlertFromType.REVOKE))
        }
        listItems.value = list
    }

    /**
     * Sends fetched identity data to the builder for the current page state. Other states only
     * log, so the list is left as it was.
     */
    private fun updateList(bean: IdentityBean, isShowLoading: Boolean) {
        val type = this.pageType
        when (type) {
            is EncryptionState.UpdateAlertState -> {
                updateListForNewAccount(bean, isShowLoading)
            }
            is EncryptionState.IdentityTimeState -> {
                updateIdentityTimeItems(bean, isShowLoading)
            }
            is EncryptionState.EmptyState -> {
                updateIdentityItems(bean, isShowLoading)
            }
            else -> {
                ZMLog.e(TAG, "[updateList] something is wrong, this type($type) should not be update.")
            }
        }
    }

    /**
     * Builds the empty-state page. Active devices come first, then current account entries, then a
     * history section of removed account entries and inactive devices.
     */
    private fun updateIdentityItems(bean: IdentityBean, isLoading: Boolean) {
        val list = ArrayList<EncryptDataItem>()
        list.addAll(ListItemFactory.getEmptyStateHeader(getApplication<Application>()))
        if (isLoading) {
            list.add(EncryptDataLoadingItem())
            listItems.value = list
            return
        }
        if (bean.description.isNullOrEmpty().not()) {
            list.add(DescriptionItem(bean.description))
        }
        val devices = mutableListOf<EncryptDataIdentityItem>()
        val thisDevice = bean.currentDevice
        // The current device is listed first and styled. Active devices from the bean follow in
        // their given order.
        if (thisDevice?.isActive == true) {
            val deviceName = if (thisDevice.nameVersion > 1) {
                getApplication<Application>().getString(R.string.zm_encrypt_data_identity_with_version_386885, thisDevice.name, thisDevice.nameVersion)
            } else {
                thisDevice.name
            }
            val name = applyThisDeviceStyle(deviceName)
            val registerTime = getApplication<Application>().getString(R.string.zm_encrypt_data_added_time_subtitle_450267, formatTime(thisDevice.addedTime))
            val accessTime = getApplication<Application>().getString(R.string.zm_encrypt_data_access_time_subtitle_450267, formatTime(thisDevice.lastAccessTime))
            devices.add(
                EncryptDataIdentityItem(
                    thisDevice.iconRes,
                    name,
                    registerTime,
                    accessTime,
                    false,
                    thisDevice.id
                )
            )
        }
        bean.devices?.forEach {
            if (it.isActive) {
                val deviceName = if (it.type == DeviceInfo.TYPE_BACKUP_KEY) {
                    getApplication<Application>().getString(R.string.zm_encrypt_data_key_item_title_386885, it.name)
                } else if (it.nameVersion > 1) {
                    getApplication<Application>().getString(R.string.zm_encrypt_data_identity_with_version_386885, it.name, it.nameVersion)
                } else {
                    it.name
                }
                val registerTime = getApplication<Application>().getString(R.string.zm_encrypt_data_added_time_subtitle_450267, formatTime(it.addedTime))
                val accessTime = getApplication<Application>().getString(R.string.zm_encrypt_data_access_time_subtitle_450267, formatTime(it.lastAccessTime))
                devices.add(
                    EncryptDataIdentityItem(
                        it.iconRes,
                        deviceName,
                        registerTime,
                        accessTime,
                        false,
                        it.id
                    )
                )
            }
        }
        if (devices.isNotEmpty()) {
            if (devices.size == 1) {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_device_386885)
                list.add(KeyLabelItem(labelHint))
            } else {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_devices_386885)
                list.add(KeyLabelItem(labelHint))
            }
            list.addAll(devices)
        }
        // Rows are gathered first so that each section label is added only when its section has at
        // least one row.
        val account = ArrayList<EncryptDataItem>()
        val history = ArrayList<EncryptDataItem>()
        addExtensionItems(account, bean.extensions)
        addPhoneNumberItems(account, bean.phoneNumbers)
        addEmailItems(account, bean.emails)
        val accountDomain = bean.accountDomain
        if (accountDomain != null) {
            addAccountDomainItems(account, listOf(accountDomain))
        }
        addExtensionItems(history, bean.removedExtensions, true)
        addPhoneNumberItems(history, bean.removedPhoneNumbers, true)
        addEmailItems(history, bean.removedEmails, true)
        addAccountDomainItems(history, bean.removedAccountDomains, true)
        // Inactive devices go to history with their removal time instead of added and access
        // times.
        bean.devices?.forEach {
            if (!it.isActive) {
                val deviceName = if (it.type == DeviceInfo.TYPE_BACKUP_KEY) {
                    getApplication<Application>().getString(R.string.zm_encrypt_data_key_item_title_386885, it.name)
                } else if (it.nameVersion > 1) {
                    getApplication<Application>().getString(R.string.zm_encrypt_data_identity_with_version_386885, it.name, it.nameVersion)
                } else {
                    it.name
                }
                history.add(
                    EncryptDataIdentityItem(
                        it.iconRes,
                        deviceName,
                        getApplication<Application>().getString(R.string.zm_encrypt_data_removed_time_subtitle_386885, formatTime(it.removedTime)),
                        null,
                        null,
                        it.id
                    )
                )
            }
        }
        if (account.isNotEmpty()) {
            val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_account_386885)
            list.add(KeyLabelItem(labelHint))
            list.addAll(account)
        }
        if (history.isNotEmpty()) {
            val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_history_386885)
            list.add(KeyLabelItem(labelHint))
            list.addAll(history)
        }
        listItems.value = list
    }

    /**
     * Builds the update-alert list from only the entries marked isNew. The header is chosen by
     * whether there are account changes, device or key changes, or both.
     */
    private fun updateListForNewAccount(bean: IdentityBean, isSending: Boolean) {
        val list = ArrayList<EncryptDataItem>()
        // While loading, the header already shown is kept through addCachedItems, and a loading
        // row is appended.
        if (isSending) {
            addCachedItems(list)
            list.add(EncryptDataLoadingItem())
            listItems.value = list
            return
        }
        this.dataDetail = bean
        val devices: MutableList<EncryptDataIdentityItem> = mutableListOf()
        val keys: MutableList<EncryptDataIdentityItem> = mutableListOf()
        val account: MutableList<EncryptDataIdentityItem> = mutableListOf()
        val history: MutableList<EncryptDataIdentityItem> = mutableListOf()
        val newAccount: MutableList<EncryptDataItem> = mutableListOf()
        // New active backup keys go to keys and other new active devices go to devices. New
        // inactive entries go to history, and entries not marked new are left out.
        bean.devices?.forEach {
            if (it.isNew) {
                if (it.isActive) {
                    if (it.type == DeviceInfo.TYPE_BACKUP_KEY) {
                        // key
                        val name = getApplication<Application>().getString(R.string.zm_encrypt_data_key_item_title_386885, it.name)
                        val registerTime = getApplication<Application>().getString(R.string.zm_encrypt_data_added_time_subtitle_450267, formatTime(it.addedTime))
                        keys.add(
                            EncryptDataIdentityItem(
                                it.iconRes,
                                name,
                                registerTime,
                                null,
                                null,
                                it.id
                            )
                        )
                    } else {
                        // device
                        val deviceName = if (it.nameVersion > 1) {
                            getApplication<Application>().getString(R.string.zm_encrypt_data_identity_with_version_386885, it.name, it.nameVersion)
                        } else {
                            it.name
                        }
                        devices.add(
                            EncryptDataIdentityItem(
                                it.iconRes,
                                deviceName,
                                null,
                                null,
                                null,
                                it.id
                            )
                        )
                    }
                } else {
                    // history
                    val deviceName = if (it.type == DeviceInfo.TYPE_BACKUP_KEY) {
                        getApplication<Application>().getString(R.string.zm_encrypt_data_key_item_title_386885, it.name)
                    } else if (it.nameVersion > 1) {
                        getApplication<Application>().getString(R.string.zm_encrypt_data_identity_with_version_386885, it.name, it.nameVersion)
                    } else {
                        it.name
                    }
                    history.add(
                        EncryptDataIdentityItem(
                            it.iconRes,
                            deviceName,
                            getApplication<Application>().getString(R.string.zm_encrypt_data_removed_time_subtitle_386885, formatTime(it.removedTime)),
                            null,
                            null,
                            it.id
                        )
                    )
                }
            }
        }
        // Only emails marked isNew are shown, each with its added time.
        bean.emails?.forEach {
            if (it.isNew) {
                // account
                account.add(
                    EncryptDataIdentityItem(
                        it.iconRes,
                        it.email,
                        getApplication<Application>().getString(R.string.zm_encrypt_data_added_time_subtitle_450267, formatTime(it.addedTime)),
                        null,
                        null,
                        null
                    )
                )
            }
        }
        // Removed emails marked isNew go to history with their removal time.
        bean.removedEmails?.forEach {
            if (it.isNew) {
                // history
                history.add(
                    EncryptDataIdentityItem(
                        it.iconRes,
                        it.email,
                        getApplication<Application>().getString(R.string.zm_encrypt_data_removed_time_subtitle_386885, formatTime(it.removedTime)),
                        null,
                        null,
                        null
                    )
                )
            }
        }
        val accountInfo = bean.accountInfo
        // A new account counts as an account change even when no new emails exist.
        val hasNewAccount = accountInfo != null && accountInfo.isNew
        val hasNewDevices = devices.isNotEmpty()
        val hasNewKeys = keys.isNotEmpty()
        val hasAccount = account.isNotEmpty()
        val hasAccountChanges = hasNewAccount || hasAccount
        val hasDeviceChanges = hasNewDevices || hasNewKeys
        if (hasNewAccount) {
            newAccount.add(KeyLabelItem(getApplication<Application>().getString(R.string.zm_encrypt_data_label_new_account_450267)))
            newAccount.add(
                EncryptDataIdentityItem(
                    R.drawable.zm_menu_icon_profile,
                    getApplication<Application>().getString(R.string.zm_encrypt_data_title_new_account_450267),
                    null,
                    null,
                    null,
                    null
                )
            )
        }
        if (hasNewDevices) {
            if (devices.size == 1) {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_device_386885)
                newAccount.add(KeyLabelItem(labelHint))
            } else {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_devices_386885)
                newAccount.add(KeyLabelItem(labelHint))
            }
            newAccount.addAll(devices)
        }
        if (hasNewKeys) {
            if (keys.size == 1) {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_key_386885)
                newAccount.add(KeyLabelItem(labelHint))
            } else {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_keys_386885)
                newAccount.add(KeyLabelItem(labelHint))
            }
            newAccount.addAll(keys)
        }
        if (hasAccount) {
            val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_account_386885)
            newAccount.add(KeyLabelItem(labelHint))
            newAccount.addAll(account)
        }
        if (history.isNotEmpty()) {
            val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_history_386885)
            newAccount.add(KeyLabelItem(labelHint))
            newAccount.addAll(history)
        }
        // Example: one new device and one new email make both flags true, so the combined header
        // is used. A single new key alone gives the key header.
        if (hasAccountChanges && hasDeviceChanges) {
            list.addAll(ListItemFactory.getNewAccountAndDevicesHeader(getApplication<Application>()))
        } else if (hasAccountChanges) {
            list.addAll(ListItemFactory.getNewAccountHeader(getApplication<Application>()))
        } else if (hasDeviceChanges) {
            if (hasNewDevices && hasNewKeys) {
                list.addAll(ListItemFactory.getNewDevicesAndKeysHeader(getApplication<Application>()))
            } else if (hasNewDevices) {
                list.addAll(ListItemFactory.getNewDevicesHeader(getApplication<Application>()))
            } else {
                list.addAll(ListItemFactory.getKeyHeader(getApplication<Application>()))
            }
        } else {
            // History rows do not count as changes. With nothing else new, the header already
            // shown is kept, or the new-devices header is used on a first load.
            addCachedItems(list)
        }
        if (bean.description.isNullOrEmpty().not()) {
            list.add(DescriptionItem(bean.description))
        }
        list.addAll(newAccount)
        // True only when new devices or keys exist, so the view can tell whether device actions
        // apply.
        hasDevices.value = hasDeviceChanges
        listItems.value = list
    }

    /**
     * Builds the voicemail-access list from the devices returned by OnCanDecrypt. With isSending
     * true it shows the header and a loading row.
     */
    private fun updateDevicesToReview(devices: List<DeviceInfo>, isSending: Boolean) {
        val list = ArrayList<EncryptDataItem>()
        list.addAll(ListItemFactory.getMetadataStateHeader(getApplication<Application>()))
        if (isSending) {
            list.add(EncryptDataLoadingItem())
            listItems.value = list
            return
        }
        val deviceItems: MutableList<EncryptDataIdentityItem> = mutableListOf()
        devices.forEach {
            // Backup-key entries use the key title. Other entries show the version suffix when
            // their name version is greater than one.
            val deviceName = if (it.type == DeviceInfo.TYPE_BACKUP_KEY) {
                getApplication<Application>().getString(R.string.zm_encrypt_data_key_item_title_386885, it.name)
            } else if (it.nameVersion > 1) {
                getApplication<Application>().getString(R.string.zm_encrypt_data_identity_with_version_386885, it.name, it.nameVersion)
            } else {
                it.name
            }
            val registerTime = getApplication<Application>().getString(R.string.zm_encrypt_data_added_time_subtitle_450267, formatTime(it.addedTime))
            val accessTime = getApplication<Application>().getString(R.string.zm_encrypt_data_access_time_subtitle_450267, formatTime(it.lastAccessTime))
            deviceItems.add(
                EncryptDataIdentityItem(
                    it.iconRes,
                    deviceName,
                    registerTime,
                    accessTime,
                    null,
                    it.id
                )
            )
        }
        if (deviceItems.isNotEmpty()) {
            if (deviceItems.size == 1) {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_device_386885)
                list.add(KeyLabelItem(labelHint))
            } else {
                val labelHint = getApplication<Application>().getString(R.string.zm_encrypt_data_label_devices_386885)
                list.add(KeyLabelItem(labelHint))
            }
            list.addAll(deviceItems)
        } else {
            // When no device can decrypt the voicemail, a flag is set on
            // VoicemailEncryptionManager, and the list keeps only the header.
            VoicemailEncryptionManager.setNoDevicesWithAccess(true)
        }
        listItems.value = list
    }
}
