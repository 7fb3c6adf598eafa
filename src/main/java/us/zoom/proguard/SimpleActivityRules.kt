package us.zoom.proguard

import com.belrozo.videobox.VideoBoxApplication
import us.zoom.videomeetings.R

/**
 * The fragments this app opens in SimpleActivity, listed in its resources.
 */
class SimpleActivityRules private constructor() {
    /**
     * The list is read from resources once, on the first check, and kept. Matching is on the exact
     * string, so case counts.
     */
    private val allowed: Set<String> by lazy {
        VideoBoxApplication.getNonNullInstance().resources.getStringArray(R.array.zm_simple_activity_fragments).toSet()
    }

    fun isAllowed(fragmentPath: String): Boolean = fragmentPath in allowed

    companion object {
        @JvmStatic
        val instance = SimpleActivityRules()
    }
}
