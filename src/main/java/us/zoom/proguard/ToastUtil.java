package us.zoom.proguard;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.belrozo.videobox.VideoBoxApplication;

/**
 * Shows toasts with the application context.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(CharSequence message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence message, int duration) {
        Toast.makeText(VideoBoxApplication.getNonNullInstance(), message, duration).show();
    }

    public static void showToast(CharSequence message, int duration) {
        show(message, duration);
    }

    public static void showToast(@StringRes int messageResId, int duration) {
        show(VideoBoxApplication.getNonNullInstance().getString(messageResId), duration);
    }
}
