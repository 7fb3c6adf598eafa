/*
 * Stores three composable lambdas in an object, so each access returns the same instance: two
 * RowScope button labels and an AnimatedVisibilityScope content that shows a count.
 */
package us.zoom.zclips

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletons {
    @JvmStatic
    val addButtonContent: @Composable() (RowScope.() -> Unit) =
        @Composable {
            Text(text = "Add")
        }

    @JvmStatic
    val minusButtonContent: @Composable() (RowScope.() -> Unit) =
        @Composable {
            Text(text = "Minus")
        }

    /**
     * The Int is the count shown; for example, 3 renders "Count: 3".
     */
    @JvmStatic
    val countContent: @Composable() (AnimatedVisibilityScope.(Int) -> Unit) =
        @Composable { count: Int ->
            Text(
                text = "Count: $count"
            )
        }
}
