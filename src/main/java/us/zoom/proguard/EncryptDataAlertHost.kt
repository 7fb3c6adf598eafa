package us.zoom.proguard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import us.zoom.videomeetings.R

/**
 * The dialog that hosts the encryption pages on a tablet: its pages stack inside it, and it
 * closes when the last one leaves.
 */
class EncryptDataAlertHost : DialogFragment() {
    /**
     * The host closes when a page detaches and no other page is left in its container.
     */
    private val pageCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            // it !== f skips the leaving page, which may still be listed here. isAdded keeps a
            // host that is already gone from being dismissed again.
            if (fm.fragments.none { it !== f && it.id == R.id.encryptDataHostContainer } && isAdded) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Pages are added to this id, and the detach callback counts pages by it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.encryptDataHostContainer }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is registered before the first page is added, so that page's detach is
        // seen. false limits it to direct children.
        childFragmentManager.registerFragmentLifecycleCallbacks(pageCallbacks, false)
        // Without a page class the host opens empty.
        val pageClass = arguments?.getString(ARG_PAGE_CLASS) ?: return
        // After recreation the fragment manager restores the pages itself; adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            val page = childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, pageClass)
            // The page gets the nested bundle, not the host's own arguments.
            page.arguments = arguments?.getBundle(ARG_PAGE_ARGS)
            // commitNow puts the page in place before this method returns.
            childFragmentManager.beginTransaction().add(R.id.encryptDataHostContainer, page).commitNow()
        }
    }

    /** The page takes the place of the one shown. */
    fun showFragment(fragment: Fragment) {
        // AllowingStateLoss lets this run after the state is saved, but then the change may be
        // lost when the host is restored.
        childFragmentManager.beginTransaction().replace(R.id.encryptDataHostContainer, fragment).commitNowAllowingStateLoss()
    }

    /** The page goes over the one shown. */
    fun addFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction().add(R.id.encryptDataHostContainer, fragment).commitNowAllowingStateLoss()
    }

    /** The page goes over the one shown, or takes its place. */
    fun showFragment(fragment: Fragment, over: Boolean) = if (over) addFragment(fragment) else showFragment(fragment)

    fun showDialog(fragment: DialogFragment) {
        // The dialog's tag is its class name.
        fragment.show(childFragmentManager, fragment.javaClass.name)
    }

    companion object {
        private const val TAG = "EncryptDataAlertHost"
        private const val ARG_PAGE_CLASS = "arg_page_class"
        private const val ARG_PAGE_ARGS = "arg_page_args"

        /** Opens a host with the page in it; nothing without a fragment manager. */
        @JvmStatic
        fun show(manager: FragmentManager?, pageClass: String, args: Bundle?) {
            // With a null manager, nothing is shown.
            manager ?: return
            EncryptDataAlertHost().apply {
                arguments = Bundle().apply {
                    putString(ARG_PAGE_CLASS, pageClass)
                    putBundle(ARG_PAGE_ARGS, args)
                }
            }.show(manager, TAG)
        }

        @JvmStatic
        fun show(manager: FragmentManager?, pageClass: String, args: Bundle?, over: Boolean) = show(manager, pageClass, args)
    }
}
