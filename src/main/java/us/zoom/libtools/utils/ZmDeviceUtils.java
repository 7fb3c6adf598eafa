package us.zoom.libtools.utils;

import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.videobox.VideoBoxApplication;

public final class ZmDeviceUtils {
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private ZmDeviceUtils() {
    }

    /**
     * Uses the application's configuration rather than an activity's.
     */
    public static boolean isTabletNew() {
        return isTabletNew(VideoBoxApplication.getNonNullInstance());
    }

    /**
     * A tablet is a configuration whose smallest width is 600dp or more; without a context the
     * application's is used.
     */
    public static boolean isTabletNew(@Nullable Context context) {
        Context source = context == null ? VideoBoxApplication.getNonNullInstance() : context;
        // smallestScreenWidthDp does not change with rotation, so the answer is the same in
        // portrait and landscape.
        return source.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /**
     * One of Surface.ROTATION_0, _90, _180, _270.
     */
    public static int getDisplayRotation(@NonNull Context context) {
        // Returns the rotation of the default display, obtained through the given context's window
        // manager.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }
}
