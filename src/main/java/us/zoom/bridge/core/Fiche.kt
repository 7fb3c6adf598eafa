package us.zoom.bridge.core

import android.content.Context
import android.os.Bundle

/**
 * One navigation request: the path asked for, the path the app replaces it with (null when no
 * replacement service answered), the context it starts from, and its extras.
 */
class Fiche(
    val path: String,
    val replacedPath: String?,
    val context: Context?,
    val extras: Bundle,
)
