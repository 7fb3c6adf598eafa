/*
 * Checks the video filter grid screen under Robolectric. open loads three effects into the engine
 * and has a bare host page call the screen's show method. It then builds the activity from the
 * intent that call starts, created and started but not resumed. Each test reads the grid's column
 * count for its screen size, counts adapter change notifications, and steps the main looper by set
 * amounts to pin when a refresh scheduled on resume arrives or is dropped.
 */
package us.zoom.feature.videoeffects

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrozo.videobox.SimpleActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import us.zoom.feature.videoeffects.ui.ZmVideoFiltersFragment
import us.zoom.proguard.ZmBaseFragment
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class ZmVideoFiltersFragmentTest {
    /**
     * Counts onChanged calls from the observer that countRefreshes installs; JUnit builds a new
     * instance per test, so each test starts at zero.
     */
    private var refreshes = 0

    private fun open(): ActivityController<SimpleActivity> {
        // Three items give the grid three children, so the click on index 1 lands on the second
        // one, cool.
        ZmVideoEffectsEngine.load(JSONObject("""{"items":[{"id":"warm","name":"Warm","color":"#FFB74D"},
            {"id":"cool","name":"Cool","color":"#4FC3F7"},{"id":"mono","name":"Mono","color":"#9E9E9E"}]}"""))
        val host = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
        val page = ZmBaseFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        ZmVideoFiltersFragment.show(page)
        // Stops at start so that refresh timing runs from each test's explicit resume call.
        return Robolectric.buildActivity(SimpleActivity::class.java, shadowOf(host).nextStartedActivity).create().start()
    }

    private fun SimpleActivity.grid() = requireViewById<RecyclerView>(R.id.videoEffectsRecycler)

    /**
     * Only onChanged is counted; range notifications such as item changes or inserts leave the
     * count alone.
     */
    private fun countRefreshes(grid: RecyclerView) = grid.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            refreshes++
        }
    })

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun portraitGridHasThreeColumnsAndRefreshesAfterResume() {
        val controller = open()
        val grid = controller.get().grid()
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        countRefreshes(grid)
        controller.resume()
        // Nothing has arrived after 50 ms and one refresh has after 110 ms in total, so the
        // refresh posted on resume falls between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(0, refreshes)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        assertEquals(1, refreshes)

        // measure(0, 0) passes unspecified specs, and layout with fixed bounds makes the
        // RecyclerView create child views so getChildAt has something to return.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        grid.getChildAt(1).performClick()
        assertEquals("cool", ZmVideoEffectsEngine.appliedEffectId)
        // A second layout binds the children again, so their selected flags show the click; only
        // the second is selected.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        assertEquals(listOf(false, true, false), (0 until grid.childCount).map { grid.getChildAt(it).isSelected })
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    fun landscapeGridHasFourColumnsAndAnEarlyPauseCancelsTheRefresh() {
        val controller = open()
        val grid = controller.get().grid()
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        countRefreshes(grid)
        controller.resume()
        // Pausing right after resume and then idling 200 ms, well past the window seen in
        // portrait, leaves zero refreshes, so pause removes the pending refresh.
        controller.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(0, refreshes)
    }
}
