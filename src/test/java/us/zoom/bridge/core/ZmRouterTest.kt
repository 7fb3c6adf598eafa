/*
 * Checks the router's interceptors: subscription routes behind NavGate, the allow-list of
 * fragments for SimpleActivity, and paths that pass through untouched. navigate gathers the
 * results passed to the router callback after the main looper drains, so each test compares a
 * complete list. The last test calls ExportablePageReplaceProxy.translatePath with the service
 * registered and again after unregistering it.
 */
package us.zoom.bridge.core

import android.os.Bundle
import android.os.Looper
import com.belrozo.videobox.SimpleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import us.zoom.module.api.navigation.IExportablePageReplaceService
import us.zoom.module.api.navigation.proxy.ExportablePageReplaceProxy
import us.zoom.proguard.NavGate
import us.zoom.uicommon.activity.ZMActivity

@RunWith(RobolectricTestRunner::class)
class ZmRouterTest {
    /**
     * Built once per test instance, so each test starts from a fresh activity.
     */
    private val activity = Robolectric.buildActivity(ZMActivity::class.java).setup().get()

    private fun navigate(path: String, extras: Bundle = Bundle()): List<ZmRouter.Result> {
        val results = mutableListOf<ZmRouter.Result>()
        ZmRouter.navigate(activity, path, extras) { results += it }
        // Results delivered through posted tasks arrive only once the looper drains.
        shadowOf(Looper.getMainLooper()).idle()
        return results
    }

    /**
     * A null fragment path is stored as is, to test the missing-fragment case.
     */
    private fun simplePage(fragment: String?) = Bundle().apply { putString(ZmRouter.EXTRA_FRAGMENT_PATH, fragment) }

    @Test
    fun subscriptionRoutesPassOnlyWhileTheGateIsOn() {
        // With the gate off, the subscription route is intercepted and shows "Unknown error".
        assertEquals(listOf(ZmRouter.Result.INTERCEPTED), navigate("/videobox/activity/subscriptionplan"))
        assertEquals("Unknown error", ShadowToast.getTextOfLatestToast())

        NavGate.instance.isEnabled = true
        // Clears earlier toasts so the count below covers only this navigation.
        ShadowToast.reset()
        // With the gate on, the route passes the interceptor and ends as NO_ROUTE, with no toast.
        assertEquals(listOf(ZmRouter.Result.NO_ROUTE), navigate("/zsignin/activity/subscriptionDetail"))
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun simpleActivityRouteOpensOnlyAllowedFragments() {
        val allowed = "us.zoom.proguard.AccessibilitySettingsFragment"
        assertEquals(listOf(ZmRouter.Result.ARRIVED), navigate(ZmRouter.SIMPLE_ACTIVITY, simplePage(allowed)))
        // Takes the started intent off the queue, which makes the null check at the end of this
        // test meaningful.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SimpleActivity::class.java.name, started.component!!.className)
        assertEquals(allowed, started.getStringExtra(SimpleActivity.EXTRA_FRAGMENT_CLASS))

        assertEquals(listOf(ZmRouter.Result.INTERCEPTED), navigate(ZmRouter.SIMPLE_ACTIVITY, simplePage("a.NotListed")))
        assertEquals(listOf(ZmRouter.Result.INTERCEPTED), navigate(ZmRouter.SIMPLE_ACTIVITY, simplePage(null)))
        // Neither an unlisted nor a missing fragment starts an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun otherRoutesPassUntouched() {
        assertEquals(listOf(ZmRouter.Result.NO_ROUTE), navigate("/videobox/activity/other"))
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun translatePathGoesThroughTheRegisteredService() {
        // The subscription detail path maps to the subscription plan path, and an unknown path
        // comes back unchanged.
        assertEquals("/videobox/activity/subscriptionplan", ExportablePageReplaceProxy.translatePath("/zsignin/activity/subscriptionDetail"))
        assertEquals("/a/b", ExportablePageReplaceProxy.translatePath("/a/b"))

        ServiceProvider.unregister(IExportablePageReplaceService::class.java)
        // With the service gone, the proxy returns null and logs that the service does not exist.
        assertNull(ExportablePageReplaceProxy.translatePath("/a/b"))
        assertTrue(ShadowLog.getLogs().any { it.msg == "The service IExportablePageReplaceService doesn't exist!" })
    }
}
