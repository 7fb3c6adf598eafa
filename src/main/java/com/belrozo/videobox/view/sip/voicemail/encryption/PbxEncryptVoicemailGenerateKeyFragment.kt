/*
 * Shows a backup key that arrives from the key-backup service sink and lets the user copy it or go
 * on to a confirmation screen. Three companion entry points open the fragment only when the user
 * is web-signed-on, and they pass a request id in the arguments. onCreate reads that id, and
 * onViewCreated binds the views, shows a loading state and registers two listeners that
 * onDestroyView later removes. A result whose id matches either fills in the key and keeps its
 * device info for the Next button, or shows an error alert and closes the screen. A global
 * FINISH_ALL event also closes it.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.ptapp.PTAppProtos
import com.belrozo.videobox.ptapp.ZmPTApp
import com.belrozo.videobox.sip.server.IZmKbServiceSinkUI

import us.zoom.core.helper.ZMLog
import us.zoom.libtools.utils.ZmDeviceUtils
import us.zoom.proguard.DeviceInfo
import us.zoom.proguard.EncryptDataAlertHost
import us.zoom.proguard.EncryptDataProtoConverter
import us.zoom.proguard.ZmBaseFragment
import us.zoom.videomeetings.R

class PbxEncryptVoicemailGenerateKeyFragment : ZmBaseFragment(),
    SimpleActivity.ActivityCallback, View.OnClickListener,
    ZMEncryptDataGlobalHandler.GlobalFinishListener {

    private var nextButton: Button? = null

    private var copyKeyButton: Button? = null

    private var keyLoadingView: ImageView? = null

    private var backupKeyView: TextView? = null

    private var keyInfoGroup: Group? = null

    /**
     * Read from the arguments in onCreate and compared with each incoming result's id. If the
     * argument is missing, this stays null, and only a result whose id is also null gets through,
     * because Kotlin's != treats two nulls as equal.
     */
    private var reqId: String? = null

    /**
     * Set only by a successful result, and read by the Next button, which does nothing while this
     * is still null.
     */
    private var encryptData: DeviceInfo? = null

    companion object {
        private const val LOG_TAG = "PBXEncryptVoicemailGenerateKeyFragment"
        private const val ARG_REQ_ID = "arg_req_id"
        /**
         * Hosts the fragment in a SimpleActivity with request code 0. When the user is not
         * web-signed-on, the call returns without showing anything.
         */
        fun showInActivity(fragment: Fragment, reqId: String) {
            if (!ZmPTApp.getInstance().loginApp.isWebSignedOn()) {
                return
            }
            val bundle = Bundle().apply {
                this.putString(ARG_REQ_ID, reqId)
            }
            SimpleActivity.show(fragment, PbxEncryptVoicemailGenerateKeyFragment::class.java.name, bundle, 0)
        }

        /**
         * Has the same sign-on guard, but hosts the fragment in an EncryptDataAlertHost on the
         * given manager. That manager may be null.
         */
        fun startWithManager(fm: FragmentManager?, reqId: String) {
            if (!ZmPTApp.getInstance().loginApp.isWebSignedOn()) {
                return
            }
            EncryptDataAlertHost.show(fm, PbxEncryptVoicemailGenerateKeyFragment::class.java.name,
                Bundle().apply {
                    this.putString(ARG_REQ_ID, reqId)
                })
        }

        fun startFromParent(fragment: Fragment, reqId: String) {
            if (!ZmPTApp.getInstance().loginApp.isWebSignedOn()) {
                return
            }
            val parentFragment = fragment.parentFragment
            // Inside an EncryptDataAlertHost the fragment is stacked in the existing host.
            // Otherwise a new host is opened via the caller's activity fragment manager. Any
            // other caller gets nothing.
            if (parentFragment is EncryptDataAlertHost) {
                val page = PbxEncryptVoicemailGenerateKeyFragment().apply {
                    arguments = Bundle().apply {
                        this.putString(ARG_REQ_ID, reqId)
                    }
                }
                parentFragment.addFragment(page)
            } else if (fragment is ZmBaseFragment) {
                startWithManager(
                    fragment.getFragmentManagerByType(ZmBaseFragment.FRAGMENT_MANAGER_ACTIVITY),
                    reqId
                )
            }
        }
    }

    // Receives the generated backup key; results for other requests are ignored.
    private val backupKeyListener = object : IZmKbServiceSinkUI.KbServiceListener {
        override fun onGenerateBackupKeyResult(
            s: String?,
            proto: PTAppProtos.ZmGenerateBackupKeyErrorOrResultProto
        ) {
            if (s != reqId) {
                return
            }
            // Success needs both the isResult flag and a result that is present. Any other
            // combination, such as isResult set with no result, takes the error branch.
            if (proto.isResult && proto.hasResult()) {
                backupKeyView?.text = proto.result.backupKey
                encryptData = EncryptDataProtoConverter.toDeviceInfo(proto.result.info)
                setLoading(false)
            } else {
                if (proto.hasErrorDesc()) {
                    ZMLog.e(LOG_TAG, "[OnGenerateBackupKeyEx] errorCode: ${proto.errorDesc.errorCode}, errorMsg: ${proto.errorDesc.errorMsg}")
                } else {
                    ZMLog.e(LOG_TAG, "[OnGenerateBackupKeyEx] unknown error.")
                }
                val title = getString(R.string.zm_encrypt_data_unable_generate_key_386885)
                val message = getString(R.string.zm_encrypt_data_try_again_later_386885)
                // On tablets the fragment finishes first and the alert opens through
                // showFromParent. On other devices the alert opens from this fragment and the
                // fragment finishes afterwards. Keep each order paired with its show call.
                if (ZmDeviceUtils.isTabletNew()) {
                    finishFragment(false)
                    EncryptDataAlertFragment.showFromParent(
                        this@PbxEncryptVoicemailGenerateKeyFragment,
                        title,
                        message
                    )
                } else {
                    EncryptDataAlertFragment.show(
                        this@PbxEncryptVoicemailGenerateKeyFragment,
                        title,
                        message
                    )
                    finishFragment(false)
                }
            }

        }
    }

    /**
     * Switches between two states: a spinner with Next disabled, or the key group with Next
     * enabled. The animation starts or stops only when the loading drawable is Animatable.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            nextButton?.isEnabled = false
            keyInfoGroup?.visibility = View.GONE
            keyLoadingView?.visibility = View.VISIBLE
            if (keyLoadingView?.drawable is Animatable) {
                (keyLoadingView?.drawable as Animatable).start()
            }
        } else {
            nextButton?.isEnabled = true
            keyInfoGroup?.visibility = View.VISIBLE
            keyLoadingView?.visibility = View.GONE
            if (keyLoadingView?.drawable is Animatable) {
                (keyLoadingView?.drawable as Animatable).stop()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCopyKey -> {
                // If the fragment has no activity or the service is not a ClipboardManager, the
                // copy does nothing.
                val clipboardManager =
                    activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    ?: return
                // Copies an empty string when the key view is not bound.
                val clipData = ClipData.newPlainText("BackupKey", backupKeyView?.text ?: "")
                clipboardManager.setPrimaryClip(clipData)
            }
            R.id.btnNext -> {
                // The local snapshot gives a non-null value. Until a successful result arrives,
                // tapping Next does nothing.
                val encryptData = encryptData ?: return
                val stateData = EncryptionState.InfoState(encryptData)
                // Uses the same tablet-versus-phone ordering of finish and show as the error path.
                if (ZmDeviceUtils.isTabletNew(context)) {
                    finishFragment(false)
                    ZMEncryptDataConfirmFragment.showAsChild(this, stateData)
                } else {
                    ZMEncryptDataConfirmFragment.showInFragment(this, stateData)
                    finishFragment(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is read once per fragment instance from its arguments.
        reqId = arguments?.getString(ARG_REQ_ID)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_encrypt_data_generate_key, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so each view lifecycle adds and removes
        // both listeners exactly once. No result reaches the cleared views after this point.
        IZmKbServiceSinkUI.getInstance().removeListener(backupKeyListener)
        ZMEncryptDataGlobalHandler.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nextButton = view.findViewById<Button>(R.id.btnNext).apply {
            setOnClickListener(this@PbxEncryptVoicemailGenerateKeyFragment)
        }
        copyKeyButton = view.findViewById<Button>(R.id.btnCopyKey).apply {
            setOnClickListener(this@PbxEncryptVoicemailGenerateKeyFragment)
        }
        keyLoadingView = view.findViewById(R.id.ivKeyLoading)
        backupKeyView = view.findViewById(R.id.tvBackupKey)
        keyInfoGroup = view.findViewById(R.id.gpKeyInfo)
        // Loading stays visible until a result with a matching id succeeds. An error closes the
        // screen instead.
        setLoading(true)
        IZmKbServiceSinkUI.getInstance().addListener(backupKeyListener)
        ZMEncryptDataGlobalHandler.addListener(this)

        // Sign-on is checked again after the listeners are registered. A signed-out user sees the
        // screen finish at once, and onDestroyView still unregisters both listeners.
        if (!ZmPTApp.getInstance().loginApp.isWebSignedOn()) {
            finishFragment(false)
        }
    }

    /**
     * Only FINISH_ALL closes this screen. Other event types are ignored.
     */
    override fun onGlobalFinishEvent(eventType: GlobalFinishEventType) {
        if (eventType == GlobalFinishEventType.FINISH_ALL) {
            finishFragment(false)
        }
    }

    override fun shouldHandleBack(): Boolean {
        return true
    }

    /**
     * Both keyboard callbacks do nothing, and isKeyboardAdjustable returns false.
     */
    override fun onKeyboardOpen() {
    }

    override fun onKeyboardClosed() {
    }

    override fun isKeyboardAdjustable(): Boolean {
        return false
    }

    /**
     * Search requests are declined by returning false.
     */
    override fun onSearchRequested(): Boolean {
        return false
    }
}
