/*
 * Three independent Compose demo screens, each keeping its own remembered state that a tap changes
 * and that drives an animation or a selection. AnimatableTest fades a full-screen background
 * colour on each tap. AnimatedContentTest animates a counter, picking the transition from whether
 * the number went up or down. TabTest draws a tab row with a custom red outlined indicator and a
 * caption naming the chosen tab.
 */
package us.zoom.zclips

import androidx.compose.animation.Animatable
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.with
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun AnimatableTest() {
    var count by remember { mutableStateOf(0) }
    // Remembered so the same animated colour survives recomposition; it shows gray only until the
    // first effect run starts animating it toward green.
    val color = remember {  
        Animatable(Color.Gray)
    }
    // One linear two-second colour tween, reused by every animateTo call.
    var tweenSpec = remember { tween<Color>(durationMillis = 2000, easing = LinearEasing) }

    // Keyed on count, so every tap cancels the running coroutine and starts a new one, and
    // animateTo continues from the current colour. Example: count 0 fades gray to green; a tap
    // mid-fade sets count 1 and heads toward red from the half-blended colour.
    LaunchedEffect(count) {
        color.animateTo(
            if (count % 2 == 0) {
                Color.Green
            } else {
                Color.Red
            },
            animationSpec = tweenSpec
        )
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(color = color.value),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            "count = $count",
            modifier = Modifier
                .align(Alignment.Center)
                .clickable {
                    // Only the centred text takes taps, not the rest of the background.
                    count++
                }
        )
    }
}

@Composable
fun AnimatedContentTest() {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        var count by remember { mutableStateOf(0) }
        Button(onClick = { count++ }) {
            Text("+1")
        }
        Button(onClick = { count-- }) {
            Text("-1")
        }

        // The transition compares the new count with the previous one. If it went up, the new
        // number slides in toward the right and the old one slides out the same way, both fading.
        // Otherwise, the branch at 101 applies.
        AnimatedContent(
            targetState = count,
            transitionSpec = {
                if (targetState > initialState) {
                    slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Right
                    ) + fadeIn() with slideOutOfContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Right
                    ) + fadeOut()
                } else {
                    // Example 3 to 2: the new number enters from one full height above, and the
                    // old one leaves one height downward, both fading.
                    slideInVertically { height -> -height } + fadeIn() with
                    slideOutVertically { height -> height } + fadeOut()
                }.using(
                    // Disable clipping.
                    SizeTransform(clip = false)
                )
            }
        ) { targetCount ->
            // Make sure to use `targetCount`, not `count`.
            Text(text = "$targetCount")
        }
    }
}

@Composable
fun TabTest() {
    // Zero-based index of the selected tab, read by the indicator, each tab and the caption.
    var state by remember { mutableStateOf(0) }

    // The third title is long on purpose; with maxLines 2 and ellipsis it is cut rather than
    // stretching its tab.
    val titles =
        listOf("Tab 1", "Tab 2", "Tab 3 with lots of text bulabulabulabulabula")
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        TabRow(
            selectedTabIndex = state,
            indicator = {
                Box(
                    Modifier
                        .tabIndicatorOffset(it[state])
                        .padding(5.dp)
                        .fillMaxSize()
                        .border(BorderStroke(2.dp, color = Color.Red), RoundedCornerShape(5.dp))
                )
            },
            tabs = {
                titles.forEachIndexed { index, title ->
                    androidx.compose.material3.Tab(
                        selected = state == index,
                        onClick = { state = index },
                        text = { Text(text = title, overflow = TextOverflow.Ellipsis, maxLines = 2) },
                        selectedContentColor = Color.Gray,
                        unselectedContentColor = Color.Blue
                    )
                }
            }
        )
        // Adds one to show the index from one: state 2 gives "Text tab 3 selected".
        Text(
            text = "Text tab ${state + 1} selected",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
