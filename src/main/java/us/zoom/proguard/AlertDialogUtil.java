package us.zoom.proguard;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.NonNull;

/**
 * The app's plain alert dialogs.
 */
public final class AlertDialogUtil {
    private AlertDialogUtil() {
    }

    /**
     * Shows a message with an OK button, and returns the dialog so the caller can dismiss it.
     */
    @NonNull
    public static AlertDialog show(@NonNull Activity activity, @NonNull CharSequence message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create();
        dialog.show();
        return dialog;
    }
}
