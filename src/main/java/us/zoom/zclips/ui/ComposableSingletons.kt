/*
 * Keeps two shared composable lambdas: the zm_clips_icon_down drawable tinted white as a close
 * icon, and an empty content slot.
 */
package us.zoom.zclips.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import us.zoom.videomeetings.R

object ComposableSingletons {
    @JvmStatic
    val closeIcon: @Composable() (() -> Unit) =
        @Composable {
            // stringResource reads the content description during composition, so it follows the
            // current configuration's language.
            Icon(
                painter = painterResource(R.drawable.zm_clips_icon_down),
                contentDescription = stringResource(R.string.zm_btn_close),
                tint = Color.White
            )
        }

    /**
     * Renders nothing, for slots that must be filled but stay blank.
     */
    @JvmStatic
    val emptyContent: @Composable() (() -> Unit) =
        @Composable {}
}
