/*
 * Interceptor that lets navigation to the simple activity path through only when the extras name a
 * fragment path that SimpleActivityRules allows. Any other path continues unchanged, and a missing
 * or disallowed fragment path is logged and fails.
 */
package com.belrozo.videobox.interceptors

import us.zoom.bridge.core.Fiche
import us.zoom.bridge.template.IZmInterceptor
import us.zoom.core.helper.ZMLog
import us.zoom.proguard.InterceptorCallback
import us.zoom.proguard.SimpleActivityRules

class SimpleActivityNavInterceptor : IZmInterceptor {

    override fun proceed(fiche: Fiche, callback: InterceptorCallback) {
        val path = fiche.replacedPath ?: fiche.path
        if (!(path == "/ui_common/activity/simpleActivity")) {
            callback.onContinued(fiche)
            return
        }
        // A missing key gives null, which counts as not allowed.
        val fragmentPath: String? = fiche.extras.getString("bridgeCore/fragmentPath")
        if (fragmentPath != null && SimpleActivityRules.instance.isAllowed(fragmentPath)) {
            // Only onProceeded is called here, not onContinued.
            callback.onProceeded(fiche)
        } else {
            ZMLog.i("SimpleActivityNavInterceptor", "The path [$path] navigate to SimpleActivity nav is intercepted!")
            callback.onFailed(RuntimeException("The path [$path] navigate failed!"))
        }
    }
}
