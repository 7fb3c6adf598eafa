/*
 * Sets avatar spacing, font size, size and inset from a Size preset in init. Each when branch must
 * assign all four vals exactly once, so a new enum value needs a branch that sets all four.
 */
package us.zoom.zclips

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class MessageAvatarSize constructor(
    size: Size,
) {
    val spacing: Dp
    val fontSize: TextUnit
    val size: Dp
    val inset: Dp

    init {
        when (size) {
            Size.Normal -> {
                spacing = 12.dp
                fontSize = 16.sp
                // this. is needed because the constructor parameter size shadows this property.
                this.size = 24.dp

                inset = 8.dp
            }
            Size.Small -> {
                spacing = 8.dp
                fontSize = 11.sp
                this.size = 16.dp

                inset = 5.dp
            }
        }
    }

    enum class Size {
        Normal, Small
    }
}
