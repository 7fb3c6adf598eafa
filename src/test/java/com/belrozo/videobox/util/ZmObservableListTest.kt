/*
 * Checks that ZmObservableList tells every registered observer of each change. A change to one
 * element uses the single-element callback, a bulk change uses the collection callback, and either
 * is followed by onSizeChanged. Calls that change nothing return false and notify nobody. A
 * removed observer hears nothing more, and an add at an out-of-range index throws before any
 * observer is told.
 */
package com.belrozo.videobox.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import us.zoom.proguard.ListObserver

class ZmObservableListTest {

    /**
     * Logs each callback as a line of text so the order can be compared.
     */
    private class Recorder : ListObserver<String> {
        val events = mutableListOf<String>()
        override fun onAdded(element: String) { events += "added $element" }
        override fun onAdded(elements: Collection<String>) { events += "added all $elements" }
        override fun onRemoved(element: String) { events += "removed $element" }
        override fun onRemoved(elements: Collection<String>) { events += "removed all $elements" }
        override fun onClear() { events += "clear" }
        override fun onSizeChanged() { events += "size" }
    }

    @Test
    fun everyChangeReachesEachObserverAndNoChangeTellsNoOne() {
        val list = ZmObservableList<String>()
        val first = Recorder()
        val second = Recorder()
        list.addObserver(first)
        list.addObserver(second)

        list.add("a")
        list.add(0, "b")
        // The collection is reported as passed in, duplicates included.
        list.addAll(listOf("c", "d", "c"))
        list.addAll(1, listOf("e"))
        list.remove("e")
        // At this point the list is [b, a, c, d, c]. Both copies of c are removed, but the report
        // lists c once and leaves out x, which was never present.
        list.removeAll(listOf("c", "x"))
        // Removing by index reports the element that was removed, here b.
        list.removeAt(0)
        list.retainAll(listOf("d"))
        assertEquals(listOf("d"), list)

        val expected = listOf(
            "added a", "size", "added b", "size", "added all [c, d, c]", "size", "added all [e]", "size",
            "removed e", "size", "removed all [c]", "size", "removed b", "size", "removed all [a]", "size",
        )
        assertEquals(expected, first.events)
        assertEquals(expected, second.events)

        first.events.clear()
        // Adding nothing, and removing or retaining with no effect, each return false and fire no
        // callbacks.
        assertFalse(list.addAll(emptyList()))
        assertFalse(list.remove("x"))
        assertFalse(list.removeAll(listOf("x")))
        assertFalse(list.retainAll(listOf("d")))
        assertEquals(emptyList<String>(), first.events)

        list.removeObserver(first)
        // Only the observer still registered hears clear, followed by size.
        list.clear()
        assertEquals(emptyList<String>(), first.events)
        assertEquals(listOf("clear", "size"), second.events.takeLast(2))
    }

    /**
     * The finally block checks that the recorder is still empty before the expected exception
     * leaves the test.
     */
    @Test(expected = IndexOutOfBoundsException::class)
    fun indexedAddOutOfRangeThrowsBeforeTelling() {
        val list = ZmObservableList<String>()
        val recorder = Recorder()
        list.addObserver(recorder)
        try {
            list.add(3, "a")
        } finally {
            assertEquals(emptyList<String>(), recorder.events)
        }
    }
}
