package com.belrozo.videobox.interceptors

import us.zoom.bridge.template.IZmInterceptor
import us.zoom.proguard.InterceptorLoader
import us.zoom.proguard.InterceptorProvider

/**
 * The app's navigation gates, keyed by the order the router runs them in.
 */
class AppInterceptorLoader : InterceptorLoader {
    override fun loadOnto(interceptors: MutableMap<Int, InterceptorProvider<out IZmInterceptor>>) {
        // A lower key runs first, so ActivityNavInterceptor always runs before
        // SimpleActivityNavInterceptor. A key used twice keeps only the last provider.
        interceptors[1] = InterceptorProvider { ActivityNavInterceptor() }
        interceptors[2] = InterceptorProvider { SimpleActivityNavInterceptor() }
    }
}
