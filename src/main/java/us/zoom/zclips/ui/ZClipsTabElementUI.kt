/*
 * Draws a segmented tab bar above a content area with Jetpack Compose, keeping the selected index
 * in a FixedTabLayoutState held by rememberSaveable. FixedTabLayout reads state.value to place the
 * highlight and color the labels. It writes state.value on each tab click before calling that
 * tab's onClick. The caller's content lambda can read the same state to choose what to show, as
 * the preview does.
 */
package us.zoom.zclips.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import us.zoom.videomeetings.R
import us.zoom.zclips.ui.composeUI.TabModel

/**
 * initialTabIndex is the rememberSaveable key, so a new value builds a fresh state at that index;
 * otherwise the saved state is restored through FixedTabLayoutState.SAVER.
 */
@Composable
fun rememberFixedTabLayoutState(
    initialTabIndex: Int,
) = rememberSaveable(
    initialTabIndex,
    saver = FixedTabLayoutState.SAVER
) {
    FixedTabLayoutState(initialTabIndex)
}

/**
 * Pass a hoisted state when content must know the selection, since the default state is private to
 * this call. state.value must stay below tabs.size because the indicator reads
 * tabPositions[state.value].
 */
@Composable
fun FixedTabLayout(
    modifier: Modifier = Modifier,
    tabs: List<TabModel>,
    state: FixedTabLayoutState = rememberFixedTabLayoutState(0),
    content: @Composable BoxScope.() -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TabRow(
            selectedTabIndex = state.value,
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    colorResource(id = R.color.zm_v1_gray_3100),
                    RoundedCornerShape(9.dp)
                ),
            containerColor = Color.Transparent,
            indicator = { tabPositions ->
                // Rounded highlight drawn below the tab labels (zIndex 1 vs 2)
                Box(
                    modifier = with(TabRowDefaults) {
                        // tabIndicatorOffset sizes the box to the selected tab, and the 2dp
                        // padding insets the white pill inside the 9dp-rounded track, so its 7dp
                        // corners (9 − 2) stay concentric.
                        Modifier
                            .zIndex(1f)
                            .tabIndicatorOffset(tabPositions[state.value])
                            .fillMaxSize()
                            .padding(2.dp)
                            .background(
                                color = colorResource(id = R.color.zm_v1_white),
                                shape = RoundedCornerShape(7.dp)
                            )
                    }
                )
            },
            divider = {},
        ) {
            // Each click sets the shared state to this tab's index first, so the row's highlight
            // and the caller's content both follow the click even if onClick ignores it.
            tabs.forEachIndexed { index, tabModel ->
                Tab(
                    selected = index == state.value,
                    onClick = {
                        state.value = index
                        tabModel.onClick.invoke(index)
                    },
                    modifier = Modifier.zIndex(2f),
                    selectedContentColor = colorResource(id = R.color.zm_v1_blue_C900),
                    unselectedContentColor = colorResource(id = R.color.zm_v1_black),
                ) {
                    // Long names wrap to a second line, then end in an ellipsis.
                    Text(
                        text = tabModel.name,
                        modifier = Modifier.padding(vertical = 8.dp),
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        }
        // weight(1f) gives the content box all the height the Column has left below the tab row.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

@Preview
@Composable
fun PreviewFixedTabLayout() {
    val state = rememberFixedTabLayoutState(0)
    val tabs = listOf(
        TabModel("Comments"),
        TabModel("Transcript"),
        TabModel("Engagement"),
    )
    FixedTabLayout(
        modifier = Modifier
            .background(Color.White)
            .padding(horizontal = 24.dp),
        tabs = tabs,
        state = state
    ) {
        // getOrNull shows "Null" instead of throwing when the index has no tab, for example with
        // an empty list.
        val tabName = tabs.getOrNull(state.value)?.name ?: "Null"
        Text(
            text = "$tabName's content",
            modifier = Modifier.align(Alignment.Center)
        )
    }
}
