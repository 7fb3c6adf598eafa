/*
 * Shows toasts through the application context, so no activity is needed.
 */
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

    public static void showToast(CharSequence message) {
        // The one-argument form always uses the short duration.
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence message, int duration) {
        Toast.makeText(VideoBoxApplication.getNonNullInstance(), message, duration).show();
    }

    /**
     * Resolves the string resource through the application, then shows it like any other message.
     */
    public static void showToast(@StringRes int messageResId, int duration) {
        showToast(VideoBoxApplication.getNonNullInstance().getString(messageResId), duration);
    }
}
