/*
 * Interceptor for router navigation that checks two subscription paths against NavGate and passes
 * every other path on unchanged. When the gate is disabled, it posts an unknown-error toast to the
 * main thread and fails the navigation. When the gate is enabled, it reports the navigation as
 * proceeded and then continues it.
 */
package com.belrozo.videobox.interceptors

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import us.zoom.bridge.core.Fiche
import us.zoom.bridge.template.IZmInterceptor
import us.zoom.proguard.InterceptorCallback
import us.zoom.proguard.NavGate
import us.zoom.proguard.ToastUtil
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

class ActivityNavInterceptor : IZmInterceptor {

    override fun proceed(fiche: Fiche, callback: InterceptorCallback) {
        // The replaced path is used when present; otherwise the path as asked for.
        val path = fiche.replacedPath ?: fiche.path
        if (!(path == "/zsignin/activity/subscriptionDetail" || path == "/videobox/activity/subscriptionplan")) {
            callback.onContinued(fiche)
            return
        }
        if (!NavGate.instance.isEnabled) {
            // as? binds tighter than ?:, so a context that is not an Activity falls back to the
            // front activity; if both are missing, no toast is shown but the navigation still
            // fails.
            val activity: Activity? = fiche.context
                as? Activity ?: ZMActivity.getFrontActivity()
            activity?.let {
                // Sending through a main-looper handler shows the toast on the main thread even
                // when proceed runs on another thread.
                UnknownErrorHandler(it).sendEmptyMessage(0)
            }
            callback.onFailed(RuntimeException("The path [$path] navigate failed!"))
        } else {
            // Both callbacks are called, with onProceeded first.
            callback.onProceeded(fiche)
            callback.onContinued(fiche)
        }
    }

    class UnknownErrorHandler(private val activity: Activity) : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            ToastUtil.showToast(activity.getString(R.string.zm_alert_unknown_error))
        }
    }
}
