package us.zoom.bridge.core

/**
 * The services the app registers at start, by their interface.
 */
object ServiceProvider {
    /**
     * Holds one service per interface. Registering the same type again replaces the earlier
     * service.
     */
    private val services = HashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    @JvmStatic
    fun unregister(type: Class<*>) {
        services.remove(type)
    }

    @JvmStatic
    fun <T : Any> getService(type: Class<T>): T? = type.cast(services[type])
}
