/*
 * Turns a path into a Fiche carrying the path's replacement, passes it through the interceptors in
 * ascending key order, and opens the route's activity when the chain ends. Each interceptor gets
 * the Fiche and one shared callback. onContinued moves on to the next interceptor, onProceeded
 * skips the rest and opens the route, and onFailed ends the navigation with INTERCEPTED. Only the
 * simple-activity route is opened; any other path reports NO_ROUTE.
 */
package us.zoom.bridge.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belrozo.videobox.SimpleActivity
import java.util.TreeMap
import us.zoom.bridge.template.IZmInterceptor
import us.zoom.core.helper.ZMLog
import us.zoom.module.api.navigation.proxy.ExportablePageReplaceProxy
import us.zoom.proguard.InterceptorCallback
import us.zoom.proguard.InterceptorLoader
import us.zoom.proguard.InterceptorProvider

/**
 * The app's router: a path becomes a [Fiche] that passes the loaded interceptors in their order,
 * then opens the route's activity.
 */
object ZmRouter {
    private const val TAG = "ZmRouter"
    const val SIMPLE_ACTIVITY = "/ui_common/activity/simpleActivity"
    const val EXTRA_FRAGMENT_PATH = "bridgeCore/fragmentPath"
    const val EXTRA_FRAGMENT_ARGS = "bridgeCore/fragmentArgs"

    enum class Result { ARRIVED, NO_ROUTE, INTERCEPTED }

    /**
     * TreeMap values iterate in ascending key order, and that is the order the chain runs; a
     * second provider under the same key replaces the first.
     */
    private val interceptors = TreeMap<Int, InterceptorProvider<out IZmInterceptor>>()

    @JvmStatic
    fun init(loader: InterceptorLoader) {
        // Clearing first makes a repeated init replace the loaded interceptors rather than add to
        // them.
        interceptors.clear()
        loader.loadOnto(interceptors)
    }

    @JvmStatic
    @JvmOverloads
    fun navigate(context: Context, path: String, extras: Bundle = Bundle(), onResult: (Result) -> Unit = {}) {
        val fiche = Fiche(path, ExportablePageReplaceProxy.translatePath(path), context, extras)
        // The chain is built on each navigate call from the providers loaded at that moment.
        val chain = interceptors.values.map { it.provide() }
        var arrived = false
        val callback = object : InterceptorCallback {
            private var next = 0
            private var done = false

            // next advances before proceed runs, so an interceptor that calls back at once
            // continues with the one after it; past the end, the fiche is opened.
            override fun onContinued(fiche: Fiche) {
                if (done) return
                if (next < chain.size) {
                    chain[next++].proceed(fiche, this)
                } else {
                    onProceeded(fiche)
                }
            }

            override fun onProceeded(fiche: Fiche) {
                // arrived keeps the route from being opened twice, and done stops it from opening
                // after onFailed.
                if (done || arrived) return
                arrived = true
                onResult(open(fiche))
            }

            override fun onFailed(error: Throwable) {
                if (done) return
                done = true
                ZMLog.i(TAG, "navigation stopped: %s", error.message)
                onResult(Result.INTERCEPTED)
            }
        }
        // next starts at 0; with no interceptors the fiche is opened at once.
        callback.onContinued(fiche)
    }

    private fun open(fiche: Fiche): Result {
        val context = fiche.context ?: return Result.NO_ROUTE
        // The replacement path, when present, decides the route rather than the path asked for.
        val intent = when (fiche.replacedPath ?: fiche.path) {
            SIMPLE_ACTIVITY -> {
                val fragmentPath = fiche.extras.getString(EXTRA_FRAGMENT_PATH) ?: return Result.NO_ROUTE
                SimpleActivity.createIntent(context, fragmentPath, fiche.extras.getBundle(EXTRA_FRAGMENT_ARGS))
            }
            else -> return Result.NO_ROUTE
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return Result.ARRIVED
    }
}
