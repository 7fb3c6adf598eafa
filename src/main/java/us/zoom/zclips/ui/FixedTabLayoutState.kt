/*
 * Holds a fixed tab layout's selected index as observable Compose state; SAVER saves only the
 * current value.
 */
package us.zoom.zclips.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue

class FixedTabLayoutState(public val initialValue: Int = 0) {
    companion object {
        /**
         * Restore makes the saved value the new initialValue; for example, a saved value of 2
         * restores with initialValue 2.
         */
        val SAVER =
            listSaver<FixedTabLayoutState, Int>(
                save = { listOf(it.value) },
                restore = { FixedTabLayoutState(it[0]) },
            )
    }

    public var value: Int by mutableStateOf(initialValue)
        /**
         * Only code in this module can set value; other code can only read it.
         */
        internal set
}
