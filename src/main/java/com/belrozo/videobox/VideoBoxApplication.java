package com.belrozo.videobox;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * The app's Application; the rest of the app reaches the application context through it.
 */
public class VideoBoxApplication extends Application {
    private static VideoBoxApplication instance;

    @NonNull
    public static VideoBoxApplication getNonNullInstance() {
        if (instance == null) {
            throw new IllegalStateException("VideoBoxApplication is not created yet");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
