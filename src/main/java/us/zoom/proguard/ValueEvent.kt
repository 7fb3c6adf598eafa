package us.zoom.proguard

/**
 * A LiveData value to act on once: [getContentIfNotHandled] hands it out the first time only.
 */
class ValueEvent<T>(private val value: T) {
    private var handled = false

    /**
     * Every call after the first returns null. A null value also comes back as null on the first
     * call.
     */
    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return value
    }
}
