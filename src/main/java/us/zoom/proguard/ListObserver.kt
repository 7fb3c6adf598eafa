package us.zoom.proguard

/**
 * Hears of every change to a [com.belrozo.videobox.util.ZmObservableList].
 */
interface ListObserver<E> {
    /**
     * Single and bulk changes come through separate overloads; an observer has to handle both.
     */
    fun onAdded(element: E)

    fun onAdded(elements: Collection<E>)

    fun onRemoved(element: E)

    fun onRemoved(elements: Collection<E>)

    fun onClear()

    fun onSizeChanged()
}
