package us.zoom.proguard

import us.zoom.bridge.core.Fiche

/**
 * How an interceptor answers: pass on to the next one, go to the route, or stop.
 */
interface InterceptorCallback {
    fun onContinued(fiche: Fiche)

    fun onProceeded(fiche: Fiche)

    /**
     * Carries no fiche, so nothing of the route goes on.
     */
    fun onFailed(error: Throwable)
}
