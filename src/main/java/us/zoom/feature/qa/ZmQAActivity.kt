/*
 * Builds the page named by the qa_page extra through the fragment manager's FragmentFactory and
 * either shows it as a dialog or adds it over android.R.id.content, with the class name as its
 * tag. The dialog form is used only when the mode is MODE_DIALOG and the page is a DialogFragment;
 * in every other case the page is added as a plain fragment.
 */
package us.zoom.feature.qa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import us.zoom.uicommon.activity.ZMActivity

/**
 * Hosts a Q&A page, named by class, as a page or (mode 1) as a dialog; its tag is its class name.
 */
class ZmQAActivity : ZMActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a page name the activity finishes at once.
        val pageClass = intent.getStringExtra(EXTRA_PAGE) ?: return finish()
        // On re-creation the fragment manager restores the earlier page, so adding it again would
        // show it twice.
        if (savedInstanceState != null) return
        val page = supportFragmentManager.fragmentFactory.instantiate(classLoader, pageClass)
        // A missing mode extra counts as MODE_PAGE.
        if (intent.getIntExtra(EXTRA_MODE, MODE_PAGE) == MODE_DIALOG && page is DialogFragment) {
            page.show(supportFragmentManager, pageClass)
        } else {
            supportFragmentManager.beginTransaction().add(android.R.id.content, page, pageClass).commitNow()
        }
    }

    companion object {
        const val MODE_DIALOG = 1
        const val MODE_PAGE = 2
        private const val EXTRA_PAGE = "qa_page"
        private const val EXTRA_MODE = "qa_mode"

        @JvmStatic
        fun show(activity: Activity, pageClass: String, mode: Int) {
            activity.startActivity(Intent(activity, ZmQAActivity::class.java).putExtra(EXTRA_PAGE, pageClass).putExtra(EXTRA_MODE, mode))
        }
    }
}
