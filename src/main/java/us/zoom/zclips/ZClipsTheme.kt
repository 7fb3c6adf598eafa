/*
 * Wraps clips content in Material 3 with the library's default dark colour scheme, nothing
 * customised.
 */
package us.zoom.zclips

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** The clips screens' dark theme. */
@Composable
fun ZClipsTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = darkColorScheme(), content = content)
}
