/*
 * Holds shared composable lambdas for the recording screen. Two are empty slots that let a tab row
 * draw no indicator and no divider. The third is a button body that pairs a 20dp spinner with a
 * bold 16sp finishing label, both in the same gray, and is meant for a row.
 */
package us.zoom.zclips.ui.composeUI

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TabPosition
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.videomeetings.R

object ComposableSingletonsZClipsRecordingElementUIKt {
    /**
     * Takes the tab positions but draws nothing, so a tab row given this shows no selection
     * underline.
     */
    val emptyTabIndicator: @Composable (List<TabPosition>) -> Unit = {}

    val emptyTabDivider: @Composable () -> Unit = {}

    // Button content shown while a recording is being finished.
    val finishingButtonContent: @Composable RowScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp).align(Alignment.CenterVertically),
            color = colorResource(R.color.zm_v1_gray_2700),
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = stringResource(R.string.zm_btn_finishing_453189),
            color = colorResource(R.color.zm_v1_gray_2700),
            fontSize = 16.sp,
            fontWeight = FontWeight.W600
        )
    }
}
