/*
 * Pairs a tab label with a click callback that receives an index.
 */
package us.zoom.zclips.ui.composeUI

data class TabModel(
    val name: String = "",
    val onClick: (Int) -> Unit = {},
)
