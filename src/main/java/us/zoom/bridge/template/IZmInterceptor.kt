package us.zoom.bridge.template

import us.zoom.bridge.core.Fiche
import us.zoom.proguard.InterceptorCallback

/**
 * A gate on the router's way to a route.
 */
interface IZmInterceptor {
    /**
     * Must end with one callback call: onContinued to pass on, onProceeded to open now, or
     * onFailed to stop. If none is called, the navigation never reports a result.
     */
    fun proceed(fiche: Fiche, callback: InterceptorCallback)
}
