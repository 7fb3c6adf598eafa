package us.zoom.proguard

/**
 * A LiveData value to act on once: [a] hands it out the first time only.
 */
class ValueEvent<T>(private val value: T) {
    private var handled = false

    fun a(): T? {
        if (handled) return null
        handled = true
        return value
    }
}
