package us.zoom.bridge.core

import android.content.Context
import android.os.Bundle

/**
 * One navigation request: the path asked for, the path the app replaces it with (null when no
 * replacement service answered), the context it starts from, and its extras.
 */
class Fiche(
    private val path: String,
    private val replacedPath: String?,
    private val context: Context?,
    private val extras: Bundle,
) {
    /** The replacement path, when there is one. */
    fun s(): String? = replacedPath

    /** The path as asked for. */
    fun f(): String = path

    fun m(): Context? = context

    fun q(): Bundle = extras
}
