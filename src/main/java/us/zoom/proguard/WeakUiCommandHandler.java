/*
 * Subclasses handle conference commands and user status changes against the target in mRef, which
 * setTarget replaces; because the reference is weak the target can be collected, so get() may
 * return null.
 */
package us.zoom.proguard;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * A conference UI command handler that holds its target weakly.
 */
public abstract class WeakUiCommandHandler<D> {
    @Nullable
    protected WeakReference<D> mRef;

    protected WeakUiCommandHandler(D target) {
        mRef = new WeakReference<>(target);
    }

    public void setTarget(D target) {
        mRef = new WeakReference<>(target);
    }

    public abstract <T> boolean handleUICommand(ConfUiCommand<T> command);

    public abstract boolean onUserStatusChanged(int status, int cmd, long userId, int userAction);
}
