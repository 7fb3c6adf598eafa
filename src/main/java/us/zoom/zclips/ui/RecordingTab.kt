/*
 * Each recording tab, with the string resource shown as its label.
 */
package us.zoom.zclips.ui

import us.zoom.videomeetings.R

enum class RecordingTab(val labelRes: Int) {
    VideoTab(R.string.zm_clips_tab_video), ScreenTab(R.string.zm_clips_tab_screen), LiveTab(R.string.zm_clips_tab_live)
}
