/*
 * Shared helpers for the encryption page tests: they load an account and a key-service state, open
 * pages under Robolectric and read back what the pages show. A test calls signIn first, then
 * starts a page from hostPage, takes the launched intent with startedFrom and opens it with open,
 * which also drains the main looper. rows and list then turn the opened page's list into plain
 * text for assertions. Every helper works on the main looper and on the instances returned by
 * getInstance, so each call sees the state left by earlier calls.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.ptapp.ZmPTApp
import com.belrozo.videobox.sip.server.ZmKbService
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import us.zoom.proguard.ZmBaseFragment
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

/** Service state: this device, two other devices (one new), an old and a new backup key. */
const val KEY_STATE = """{"seqno":5,"provisioned":true,"thisDevice":{"id":"phone","name":"Phone","lastAccessTime":5000},
    "devices":[{"id":"laptop","name":"Laptop","lastAccessTime":4000},{"id":"tablet","name":"Tablet","isNew":true}],
    "backupKeys":[{"id":"old","name":"OLD1","key":"AAAA-BBBB-CCCC-DDDD-EEEE-OLD1","lastAccessTime":1000},
        {"id":"new","name":"NEW1","key":"AAAA-BBBB-CCCC-DDDD-EEEE-NEW1","lastAccessTime":9000}],
    "emails":[{"value":"ann@x.com"}],"voicemails":[{"metadata":"vm1","access":["phone","laptop"]},{"metadata":"vm2","access":["gone"]}]}"""

/**
 * Runs every task already posted to the main looper, so callbacks and loads posted by a page
 * finish before the next assertion.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun signIn(account: String?, state: String = KEY_STATE) {
    // A null account is loaded as an empty string; KeyPagesTest uses signIn(null) for its
    // signed-out case.
    ZmPTApp.getInstance().loginApp.load(JSONObject().put("account", account ?: ""))
    // The state is parsed as JSON first, so a malformed state string throws before the service is
    // loaded.
    ZmKbService.getInstance().load(JSONObject(state))
}

/** A page of a host activity, to call the pages' show methods from. */
fun hostPage(): ZmBaseFragment {
    val host = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
    val page = ZmBaseFragment()
    // commitNow attaches the fragment before it is returned, so requireActivity works at once on
    // the result.
    host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    return page
}

/**
 * Robolectric removes the intent from the started-activity queue, so a second call returns the
 * next intent or null.
 */
fun startedFrom(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

fun open(intent: Intent): SimpleActivity {
    val activity = Robolectric.buildActivity(SimpleActivity::class.java, intent).setup().get()
    // Draining the looper lets work posted by the page's setup finish before the caller checks its
    // views.
    idle()
    return activity
}

fun Intent.page(): String? = getStringExtra(SimpleActivity.EXTRA_FRAGMENT_CLASS)

/** The texts of a list's rows, each row's texts joined by " | ". */
fun rows(list: RecyclerView): List<String> {
    // Without a measure and layout pass the RecyclerView has no child rows and childCount is 0;
    // only the rows that fit in 6000 pixels are read.
    list.measure(0, 0); list.layout(0, 0, 1080, 6000)
    return (0 until list.childCount).map { i ->
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE is skipped together with its whole subtree, and empty
            // texts add nothing.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) texts += v.text.toString()
            if (v is android.view.ViewGroup) for (c in 0 until v.childCount) walk(v.getChildAt(c))
        }
        walk(list.getChildAt(i))
        texts.joinToString(" | ")
    }
}

/**
 * The first list id is tried first and the second is the fallback; if neither is present,
 * requireViewById throws.
 */
fun SimpleActivity.list(): RecyclerView =
    findViewById(R.id.rvEncryptInfoList) ?: requireViewById(R.id.rvInputListView)
