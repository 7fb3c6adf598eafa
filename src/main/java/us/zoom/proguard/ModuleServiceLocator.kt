package us.zoom.proguard

import us.zoom.bridge.core.ServiceProvider

/**
 * The modules' services, from the services the app registers in [ServiceProvider].
 */
class ModuleServiceLocator private constructor() {
    /**
     * Nullable: a type may have no service registered.
     */
    fun <T : Any> getService(type: Class<T>): T? = ServiceProvider.getService(type)

    companion object {
        // One shared instance, created when the companion loads.
        private val sharedInstance = ModuleServiceLocator()

        @JvmStatic
        fun getInstance(): ModuleServiceLocator = sharedInstance
    }
}
