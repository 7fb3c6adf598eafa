/*
 * Collects a backup key from the user and uses it to ask the key service which devices need
 * review, either opening a confirmation page or an alert. When its view is created, the fragment
 * requests the account's identity and devices, registers for service callbacks, and lists earlier
 * backup keys from the reply. Tapping next records a fresh review request id and calls into
 * BackupKeyManager; the matching callback clears the loading state and then finishes this page.
 * Both listeners are removed in onDestroyView, and a global finish event also closes the page.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.ptapp.PTAppProtos
import com.belrozo.videobox.ptapp.ZmPTApp
import com.belrozo.videobox.sip.server.IZmKbServiceSinkUI
import us.zoom.core.helper.ZMLog
import us.zoom.libtools.utils.ZmDeviceUtils
import us.zoom.proguard.BackupKeyManager
import us.zoom.proguard.DeviceInfo
import us.zoom.proguard.EncryptDataAlertHost
import us.zoom.proguard.EncryptDataIdentityItem
import us.zoom.proguard.EncryptDataProtoConverter
import us.zoom.proguard.IdentityBean
import us.zoom.proguard.KeyLabelItem
import us.zoom.proguard.TimeFormatter
import us.zoom.proguard.ZmBaseFragment
import us.zoom.proguard.ToastUtil
import us.zoom.proguard.ZmFeatureGuard
import us.zoom.videomeetings.R

/**
 * @brief 输入Key页面
 * 输入备份码后，跳转到确认页面
 */
class VoicemailKeyInputFragment : ZmBaseFragment(), View.OnClickListener, ZMEncryptDataGlobalHandler.GlobalFinishListener {
    /**
     * 取消按钮
     */
    private var cancelButton: Button? = null
    /**
     * 确认按钮
     */
    private var nextButton: Button? = null
    /**
     * 加载框
     */
    private var loadingImage: ImageView? = null
    /**
     * 输入框工具
     */
    private var keyEditText: BackupKeyEditText? = null
    /**
     * 页面列表
     */
    private var listView: RecyclerView? = null
    /**
     * Set in onViewCreated; populateKeys reads it, so keys can only be shown after the view
     * exists.
     */
    private lateinit var adapter: ZMEncryptDataAdapter

    /**
     * 是否正在加载中
     */
    private var loading = false
    /**
     * Each new review request overwrites this id, so a reply to an earlier submission no longer
     * matches and is ignored.
     */
    private var reviewRequestId = ""
    /**
     * The identity reply is used only when its request id equals this value.
     */
    private var identityRequestId = ""
    /**
     * Kept from the latest submission so the review reply can put it into the BackupState passed
     * to the confirmation page.
     */
    private var backupKey = ""

    private fun requestIdentity() {
        identityRequestId = BackupKeyManager.randomIdentity()
        BackupKeyManager.requestIdentityAndDevices(identityRequestId)
    }

    /**
     * 停止加载动画
     */
    private fun stopLoadingAnimation() {
        // GONE hides the spinner without keeping its space, and the animation is stopped as well
        // as hidden.
        loadingImage?.visibility = View.GONE
        val animation = loadingImage?.drawable
        if (animation is Animatable) {
            (animation as Animatable).stop()
        }
    }

    /**
     * 开始加载动画
     */
    private fun startLoadingAnimation() {
        // The animation only starts when the drawable is Animatable; any other drawable is just
        // made visible.
        loadingImage?.visibility = View.VISIBLE
        val animation = loadingImage?.drawable
        if (animation is Animatable) {
            (animation as Animatable).start()
        }
    }

    /**
     * 设置加载状态
     */
    private fun setLoading(loading: Boolean) {
        // Disables typing while a request is pending, so the key cannot change before the reply.
        this.loading = loading
        keyEditText?.let {
            it.setEditTextEnable(!loading)
        }
        if (loading) {
            // INVISIBLE keeps the button's layout space, so the spinner takes its place without
            // moving other views.
            nextButton?.visibility = View.INVISIBLE
            startLoadingAnimation()
        } else {
            nextButton?.visibility = View.VISIBLE
            stopLoadingAnimation()
        }
    }

    /**
     * 显示提交备份码错误提示
     */
    private fun showKeyInputError() {
        val title = getString(R.string.zm_encrypt_data_unable_input_key_386885)
        val prompt = getString(R.string.zm_encrypt_data_try_again_later_386885)
        // On tablets the page is finished first and the alert is shown via the parent; on phones
        // the alert is shown from this fragment while it is still attached, then the page is
        // finished.
        if (ZmDeviceUtils.isTabletNew()) {
            finishFragment(false)
            EncryptDataAlertFragment.showFromParent(this, title, prompt)
        } else {
            EncryptDataAlertFragment.show(this, title, prompt)
            finishFragment(false)
        }
    }

    /**
     * Callbacks are filtered by request id because the listener is registered on a shared sink
     * instance and may get replies to other requests.
     */
    private val iKbServiceSinkUI = object : IZmKbServiceSinkUI.KbServiceListener {

        override fun OnGetIdentityAndDevices(requestId: String?, result: PTAppProtos.ZmIdentityAndDevicesErrorOrResultProto) {
            if (requestId != identityRequestId) {
                return
            }
            // Needs both the result flag and a present result; an error with no description is
            // ignored and only the page stays as it is.
            if (result.isResult && result.hasResult()) {
                val identityBean = EncryptDataProtoConverter.toIdentityBean(result.result)
                populateKeys(identityBean)
            } else if (result.hasErrorDesc()) {
                ZMLog.e(TAG, "[OnGetIdentityAndDevices] error, code: ${result.errorDesc.errorCode}, msg: ${result.errorDesc.errorMsg}")
            }
        }

        override fun OnGetDevicesToReviewForBackupKey(
            requestId: String?,
            result: PTAppProtos.ZmDevicesToReviewForBackupKeyErrorOrResultProto
        ) {
            if (requestId != reviewRequestId) {
                return
            }
            if (result.isResult && result.hasResult()) {
                val bean = EncryptDataProtoConverter.toBackupKeyReview(result.result)
                // A reply with devices goes to the confirmation page; a null or empty list means
                // there is nothing to review and an up-to-date alert is shown.
                if (!bean.devices.isNullOrEmpty()) {
                    val state = EncryptionState.BackupState(backupKey, bean.seqno, bean.devices)
                    // Same tablet and phone ordering as showKeyInputError, but here the check is
                    // given the context.
                    if (ZmDeviceUtils.isTabletNew(context)) {
                        finishFragment(false)
                        ZMEncryptDataConfirmFragment.showAsChild(this@VoicemailKeyInputFragment, state)
                    } else {
                        ZMEncryptDataConfirmFragment.showInFragment(this@VoicemailKeyInputFragment, state)
                        finishFragment(false)
                    }
                } else {
                    val title = getString(R.string.zm_encrypt_data_all_up_to_date_title_386885)
                    val prompt = getString(R.string.zm_encrypt_data_all_up_to_date_prompt_386885)
                    if (ZmDeviceUtils.isTabletNew()) {
                        finishFragment(false)
                        EncryptDataAlertFragment.showFromParent(this@VoicemailKeyInputFragment, title, prompt)
                    } else {
                        EncryptDataAlertFragment.show(this@VoicemailKeyInputFragment, title, prompt)
                        finishFragment(false)
                    }
                }
            } else if (result.hasErrorDesc()) {
                // Error code 20002 only shows the incorrect-key toast and keeps the page open for
                // another try; other codes, and replies with neither result nor error, close the
                // page through showKeyInputError.
                ZMLog.e(TAG, "[OnGetDevicesToReviewForBackupKey] error, code: ${result.errorDesc.errorCode}, msg: ${result.errorDesc.errorMsg}")
                // 备份码错误
                if (result.errorDesc.errorCode == 20002) {
                    ToastUtil.showToast(getString(R.string.zm_encrypt_data_toast_incorrect_key_386885), 0)
                } else {
                    showKeyInputError()
                }
            } else {
                showKeyInputError()
            }
            // Runs on every path that passed the request id check, so the input is re-enabled even
            // after the page has been finished.
            setLoading(false)
        }
    }
    // 提交备份码
    private fun submitBackupKey(backupKey: String) {
        // Loading is set before the request so the key cannot be edited while it is pending.
        setLoading(true)
        reviewRequestId = BackupKeyManager.randomIdentity()
        this.backupKey = backupKey
        BackupKeyManager.requestDevicesToReview(reviewRequestId, backupKey)
    }

    /**
     * 点击跳转到下一页
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> {
                finishFragment(true)
            }

            R.id.btnNext -> {
                // A null edit text submits an empty key; the next button is normally enabled only
                // once the input reports it is finished.
                submitBackupKey(keyEditText?.allString ?: "")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_encrypt_data_input_key, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both listeners are removed here so that later callbacks do not reach a fragment without
        // a view.
        IZmKbServiceSinkUI.getInstance().removeListener(iKbServiceSinkUI)
        ZMEncryptDataGlobalHandler.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context no views are bound, no request is sent and no listeners are added.
        val ctx = context ?: return
        // 取消按钮
        cancelButton = view.findViewById(R.id.btnCancel)
        cancelButton?.setOnClickListener(this)
        // 确认按钮
        nextButton = view.findViewById(R.id.btnNext)
        nextButton?.setOnClickListener(this)
        loadingImage = view.findViewById(R.id.ivInputLoading)
        // 输入框
        keyEditText = view.findViewById<BackupKeyEditText>(R.id.etBackupKey)?.apply {
            // Enables the next button only while the input reports it is finished, for example
            // after the whole key has been typed.
            setTextChangeListener(object : BackupKeyEditText.TextChangeListener {
                override fun onTextChanged(input: String, finished: Boolean) {
                    nextButton?.let {
                        it.isEnabled = finished
                    }
                }
            })
        }
        // 键盘上面的描述
        val other = getString(R.string.zm_encrypt_data_input_backup_key_prompt_386885, ZMEncryptDataGlobalHandler.getUserLabel())
        // The prompt text contains the user label from the global handler.
        view.findViewById<TextView>(R.id.prompt)?.text = other
        val listView = view.findViewById<RecyclerView>(R.id.rvInputListView)
        adapter = ZMEncryptDataAdapter(ctx)
        this.listView = listView
        this.listView?.adapter = adapter
        // The list is vertical and filled later by populateKeys, once the identity reply arrives.
        this.listView?.layoutManager = LinearLayoutManager(ctx).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // The identity request is sent here, before the service listener is registered on the next
        // lines.
        requestIdentity()
        // 监听响应
        IZmKbServiceSinkUI.getInstance().addListener(iKbServiceSinkUI)
        // 监听全局关闭
        ZMEncryptDataGlobalHandler.addListener(this)
        // 未登录时关闭页面
        if (!ZmPTApp.getInstance().loginApp.isWebSignedOn) {
            // If the user is not signed on, the page closes right after setup, with listeners
            // already registered; onDestroyView removes them.
            finishFragment(false)
        }
    }

    /**
     * 刷新界面上已保存的key
     */
    private fun populateKeys(identityBean: IdentityBean) {
        // Returns without changes when there is no context or the bean lacks devices or a current
        // device, so the list keeps its previous data.
        val ctx = context ?: return
        val data = arrayListOf<Any>()
        val devices = identityBean.devices ?: return
        val currentDevice = identityBean.currentDevice ?: return
        // The current device's last access time is the cutoff: with a cutoff of 500, a backup key
        // last used at 300 is listed and one at 500 is not.
        val currentIndex = currentDevice.lastAccessTime
        for (device in devices) {
            // 类型5为备份码
            if (device.type == DeviceInfo.TYPE_BACKUP_KEY
                && device.hasKey()
                && device.lastAccessTime < currentIndex) {

                // Times are multiplied by 1000 before formatting, so an addedTime of 90 is
                // formatted as 90000.
                val addedTimeText = ctx.getString(R.string.zm_encrypt_data_added_time_subtitle_450267, TimeFormatter.formatDateTime(ctx, device.addedTime * 1000))
                val lastUsedText = ctx.getString(R.string.zm_encrypt_data_access_time_subtitle_450267, TimeFormatter.formatDateTime(ctx, device.lastAccessTime * 1000))

                data.add(
                    EncryptDataIdentityItem(
                        iconRes = device.iconRes,
                        title = ctx.getString(R.string.zm_encrypt_data_key_item_title_386885, device.name),
                        subTitle = addedTimeText,
                        subTitle2 = lastUsedText,
                        id = device.id
                    )
                )
            }
        }
        // The header label is put at index 0 only if at least one key item was added; with no keys
        // the adapter is left unchanged.
        if (data.isNotEmpty()) {
            val labelTitle = ctx.getString(R.string.zm_encrypt_data_label_key_386885)
            data.add(0, KeyLabelItem(labelTitle))
            adapter.setData(data)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only FINISH_ALL closes this page; other event types are ignored.
     */
    override fun onGlobalFinishEvent(eventType: GlobalFinishEventType) {
        if (eventType == GlobalFinishEventType.FINISH_ALL) {
            finishFragment(false)
        }
    }

    companion object {
        private const val TAG = "PBXEncryptVoicemailInputKeyFragment"

        /**
         * 在新的Activity启动
         */
        fun startInSimpleActivity(fragment: Fragment) {
            // Does nothing when the user is not signed on, so the caller gets no page and no
            // error.
            if (!ZmPTApp.getInstance().loginApp.isWebSignedOn) {
                return
            }
            SimpleActivity.show(
                fragment,
                VoicemailKeyInputFragment::class.java.name,
                null,
                0
            )
        }

        /**
         * 在父EncryptDataAlertHost中开启，否则通过FragmentManager显示
         */
        fun openFromParentFragment(fragment: Fragment) {
            if (!ZmPTApp.getInstance().loginApp.isWebSignedOn) {
                return
            }
            val parentFragment = fragment.parentFragment
            // A parent that is an EncryptDataAlertHost shows a new instance inside itself;
            // otherwise the page is opened through the activity-level fragment manager.
            if (parentFragment is EncryptDataAlertHost) {
                val next = VoicemailKeyInputFragment()
                parentFragment.showFragment(next)
                return
            }
            // Fragments that are not ZmBaseFragment and lack a host parent open nothing.
            if (fragment is ZmBaseFragment) {
                showInManager(fragment.getFragmentManagerByType(ZmBaseFragment.FRAGMENT_MANAGER_ACTIVITY))
            }
        }

        /**
         * 显示在容器EncryptDataAlertHost中
         */
        fun showInManager(fragmentManager: FragmentManager?) {
            // Returns without showing anything when the feature guard is off; the fragment
            // manager, even null, is passed to EncryptDataAlertHost.show unchecked.
            if (!ZmFeatureGuard.isEnabled()) {
                return
            }
            EncryptDataAlertHost.show(
                fragmentManager,
                VoicemailKeyInputFragment::class.java.name,
                null
            )
        }
    }
}
