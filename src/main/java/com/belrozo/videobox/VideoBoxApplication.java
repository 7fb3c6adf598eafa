/*
 * Sets up app-wide services when the process starts and keeps the running Application in a static
 * field for code that has no Context. onCreate stores the instance first, then registers the
 * page-replace, mail and video-box services, starts the router with the app's interceptor loader,
 * and turns on activity lifecycle and frame-rate monitoring. getNonNullInstance and getSettings
 * work only after onCreate has run.
 */
package com.belrozo.videobox;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.belrozo.videobox.interceptors.AppInterceptorLoader;

import us.zoom.apm.ZMActivityLifecycleMonitor;
import us.zoom.apm.fps.FpsMonitor;
import us.zoom.bridge.core.ServiceProvider;
import us.zoom.bridge.core.ZmRouter;
import us.zoom.module.api.navigation.ExportablePageReplaceService;
import us.zoom.module.api.navigation.IExportablePageReplaceService;
import us.zoom.module.api.videobox.IZmVideoBoxService;
import us.zoom.module.api.videobox.ZmVideoBoxService;
import us.zoom.module.api.zmail.IZMailService;
import us.zoom.module.api.zmail.ZMailService;

/**
 * The app's Application; the rest of the app reaches the application context through it.
 */
public class VideoBoxApplication extends Application {
    private static VideoBoxApplication instance;

    @NonNull
    public static VideoBoxApplication getNonNullInstance() {
        // Throws instead of returning null, so a call made before onCreate fails at once.
        if (instance == null) {
            throw new IllegalStateException("VideoBoxApplication is not created yet");
        }
        return instance;
    }

    /**
     * The app's own settings.
     */
    @NonNull
    public static SharedPreferences getSettings() {
        // The framework caches preferences by name, so repeated calls return the same object.
        return getNonNullInstance().getSharedPreferences("videobox_settings", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the services below are built, so any of them that calls getNonNullInstance
        // while being created finds it.
        instance = this;
        ServiceProvider.register(IExportablePageReplaceService.class, new ExportablePageReplaceService(this));
        ZmRouter.init(new AppInterceptorLoader());
        ServiceProvider.register(IZMailService.class, new ZMailService());
        ServiceProvider.register(IZmVideoBoxService.class, new ZmVideoBoxService());
        // Activities started from here on are counted for foreground and background tracking.
        ZMActivityLifecycleMonitor.init(this);
        FpsMonitor.startIfEnabled(this);
    }
}
