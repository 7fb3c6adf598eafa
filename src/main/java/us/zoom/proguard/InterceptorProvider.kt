/*
 * Supplies an interceptor of type T; a lambda can implement it.
 */
package us.zoom.proguard

import us.zoom.bridge.template.IZmInterceptor

fun interface InterceptorProvider<T : IZmInterceptor> {
    fun provide(): T
}
