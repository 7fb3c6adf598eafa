/*
 * An ArrayList that tells registered observers about changes made through the add, remove, retain
 * and clear calls it overrides. Each override first changes the list through super and only then
 * notifies, so observers already see the new contents. Each observer first gets an onAdded,
 * onRemoved or onClear call, then onSizeChanged. Observers sit in a hash set, so adding the same
 * observer twice registers it once.
 */
package com.belrozo.videobox.util

import us.zoom.proguard.ListObserver

class ZmObservableList<E : Any> : ArrayList<E>() {

    private val observers = hashSetOf<ListObserver<E>>()

    /**
     * runIfTrue passes super's result through unchanged, so observers hear only about elements
     * that were really added.
     */
    override fun add(element: E): Boolean = super.add(element).runIfTrue {
        observers.forEach {
            it.onAdded(element)
            it.onSizeChanged()
        }
    }

    /**
     * This overload returns nothing, so it notifies whenever super.add returns; an out-of-range
     * index throws before any observer is called.
     */
    override fun add(index: Int, element: E) {
        super.add(index, element)
        observers.forEach {
            it.onAdded(element)
            it.onSizeChanged()
        }
    }

    /**
     * The whole collection goes to each observer in one onAdded call; an empty collection makes
     * super return false, and nobody is notified.
     */
    override fun addAll(elements: Collection<E>): Boolean = super.addAll(elements).runIfTrue {
        observers.forEach {
            it.onAdded(elements)
            it.onSizeChanged()
        }
    }

    override fun addAll(index: Int, elements: Collection<E>): Boolean = super.addAll(index, elements).runIfTrue {
        observers.forEach {
            it.onAdded(elements)
            it.onSizeChanged()
        }
    }

    fun addObserver(observer: ListObserver<E>) {
        this.observers.add(observer)
    }

    /**
     * Observers are notified even if the list was already empty.
     */
    override fun clear() {
        super.clear()
        observers.forEach {
            it.onClear()
            it.onSizeChanged()
        }
    }

    override val size: Int get() = super.size

    override fun remove(element: E): Boolean = super.remove(element).runIfTrue {
        observers.forEach {
            it.onRemoved(element)
            it.onSizeChanged()
        }
    }

    /**
     * Elements present in the list are gathered before removal, because contains is false for
     * every one of them afterwards.
     */
    override fun removeAll(elements: Collection<E>): Boolean {
        val existingElements = arrayListOf<E>()
        elements.forEach {
            if (this.contains(it)) {
                existingElements.add(it)
            }
        }
        // Converting to a set gives hashed lookups for the contains checks super runs per list
        // element.
        return super.removeAll(elements.toSet()).runIfTrue {
            observers.forEach {
                it.onRemoved(existingElements)
                it.onSizeChanged()
            }
        }
    }

    override fun removeAt(index: Int): E = super.removeAt(index).also { removed ->
        observers.forEach {
            it.onRemoved(removed)
            it.onSizeChanged()
        }
    }

    fun removeObserver(observer: ListObserver<E>) {
        this.observers.remove(observer)
    }

    /**
     * Elements about to be dropped are captured first, e.g. list [a, b, c] retaining [b] reports
     * [a, c] in one onRemoved call.
     */
    override fun retainAll(elements: Collection<E>): Boolean {
        val existingElements = arrayListOf<E>().apply {
            this@ZmObservableList.forEach {
                if (!elements.contains(it)) {
                    add(it)
                }
            }
        }
        return super.retainAll(elements.toSet()).runIfTrue {
            observers.forEach {
                it.onRemoved(existingElements)
                it.onSizeChanged()
            }
        }
    }

    /**
     * Runs the action only on true and returns the same Boolean, which keeps each override a
     * single expression.
     */
    private fun Boolean.runIfTrue(action: () -> Unit): Boolean {
        if (this) {
            action()
        }
        return this
    }

    private fun notifyObservers(action: (ListObserver<E>) -> Unit) {
        observers.forEach {
            action(it)
        }
    }
}
