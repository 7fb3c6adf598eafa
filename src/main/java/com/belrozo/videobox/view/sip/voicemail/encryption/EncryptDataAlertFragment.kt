/*
 * Shows an alert screen whose title and prompt come from fragment arguments, and only while the
 * login app reports web sign-on. Each of the three companion entry points checks sign-on first and
 * stores title and prompt under ARG_TITLE and ARG_PROMPT. It then routes the alert through
 * SimpleActivity, a parent host's dialog, or a fragment manager. Once its view exists, the
 * fragment listens to ZMEncryptDataGlobalHandler until onDestroyView. It closes on a FINISH_ALL
 * event, or at once if sign-on has ended since it was requested.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.ptapp.ZmPTApp
import us.zoom.proguard.BundleUtils
import us.zoom.proguard.EncryptDataAlertHost
import us.zoom.proguard.ZmBaseFragment
import us.zoom.videomeetings.R

/**
 * 加密数据的提示页面
 */
class EncryptDataAlertFragment : ZmBaseFragment(), View.OnClickListener, ZMEncryptDataGlobalHandler.GlobalFinishListener {

    private var okButton: Button? = null
    private var titleView: TextView? = null
    private var promptView: TextView? = null

    /**
     * Only called while registered, between onViewCreated and onDestroyView; any event type other
     * than FINISH_ALL is ignored.
     */
    override fun onGlobalFinishEvent(eventType: GlobalFinishEventType) {
        if (eventType == GlobalFinishEventType.FINISH_ALL) {
            finishFragment(false)
        }
    }

    /**
     * The okay button finishes with true, while a global finish and a lost sign-on both pass
     * false; finishFragment decides what that flag changes.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btnOkay) {
            finishFragment(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_encrypt_data_alert, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated, so the handler stops calling back into a
        // fragment whose views are gone.
        ZMEncryptDataGlobalHandler.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val button: Button = view.findViewById(R.id.btnOkay)
        button.setOnClickListener(this)
        okButton = button
        titleView = view.findViewById(R.id.tvTitle)
        promptView = view.findViewById(R.id.tvPrompt)

        // If the arguments or a key are missing, getString yields null and that text view is given
        // null text.
        titleView?.text = arguments?.getString(ARG_TITLE)
        promptView?.text = arguments?.getString(ARG_PROMPT)

        // Registered before the sign-on check below; removal is left to onDestroyView either way.
        ZMEncryptDataGlobalHandler.addListener(this)

        // Sign-on may have ended between the show call and view creation; the fragment then closes
        // straight away, the same as a global finish.
        if (!ZmPTApp.getInstance().getLoginApp().isWebSignedOn) {
            finishFragment(false)
        }
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_PROMPT = "arg_prompt"

        /**
         * Opens the alert as its own SimpleActivity screen, or does nothing when not web signed
         * on.
         */
        fun show(fragment: Fragment, title: String, prompt: String) {
            if (!ZmPTApp.getInstance().getLoginApp().isWebSignedOn) {
                return
            }

            val bundle = BundleUtils.createBundle(ARG_TITLE, title, ARG_PROMPT, prompt)

            SimpleActivity.show(fragment, EncryptDataAlertFragment::class.java.name, bundle, 0)
        }

        fun showFromParent(fragment: Fragment, title: String, prompt: String) {
            if (!ZmPTApp.getInstance().getLoginApp().isWebSignedOn) {
                return
            }
            // A parent implementing EncryptDataAlertHost shows the alert itself as a dialog.
            // Otherwise the alert goes through the activity fragment manager. If
            // neither applies, nothing is shown.
            val parentFragment = fragment.parentFragment
            if (parentFragment is EncryptDataAlertHost) {
                val fragment = EncryptDataAlertFragment()
                // Built by hand, but with the same two keys that onViewCreated reads back.
                val bundle = Bundle()
                bundle.putString(ARG_TITLE, title)
                bundle.putString(ARG_PROMPT, prompt)
                fragment.arguments = bundle
                parentFragment.showDialog(fragment)
            } else if (fragment is ZmBaseFragment) {
                showWithManager(fragment.getFragmentManagerByType(ZmBaseFragment.FRAGMENT_MANAGER_ACTIVITY), title, prompt)
            }
        }

        /**
         * Also the fallback of showFromParent, so that path checks sign-on twice; the manager may
         * be null and is passed on unchanged.
         */
        fun showWithManager(manager: FragmentManager?, title: String, prompt: String) {
            if (!ZmPTApp.getInstance().getLoginApp().isWebSignedOn) {
                return
            }
            val bundle = BundleUtils.createBundle(ARG_TITLE, title, ARG_PROMPT, prompt)
            EncryptDataAlertHost.show(manager, EncryptDataAlertFragment::class.java.name, bundle)
        }
    }
}
