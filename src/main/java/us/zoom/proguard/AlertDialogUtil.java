package us.zoom.proguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * The app's plain alert dialogs.
 */
public final class AlertDialogUtil {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private AlertDialogUtil() {
    }

    /**
     * Shows a message with an OK button, and returns the dialog so the caller can dismiss it.
     */
    @NonNull
    public static AlertDialog show(@NonNull Activity activity, @NonNull CharSequence message) {
        // The OK button has no listener, so pressing it only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create();
        // The dialog is shown here, so the returned dialog is already on screen.
        dialog.show();
        return dialog;
    }

    /**
     * A message with one button; the listener runs from the button.
     */
    public static void show(@NonNull Activity activity, @NonNull String title, @NonNull String message,
        @StringRes int buttonText, boolean cancelable, @NonNull DialogInterface.OnClickListener listener) {
        // The dialog is not returned, so the caller cannot dismiss it. Only the button closes it,
        // or back and outside touches when cancelable is true.
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(buttonText, listener)
            .show();
    }

    /**
     * Asks before an action: the listener runs only from the OK button. Nothing shows without an
     * activity.
     */
    public static void showConfirmDialog(@Nullable Activity activity, @NonNull String title, @NonNull String message,
        @StringRes int okText, @StringRes int cancelText, @NonNull DialogInterface.OnClickListener listener) {
        // A null activity returns before anything is built, so the listener can never run.
        if (activity == null) {
            return;
        }
        // Cancel gets a null listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okText, listener)
            .setNegativeButton(cancelText, null)
            .show();
    }
}
