package us.zoom.proguard;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The app's base fragment. It shows as a page in a container, or as a dialog.
 */
public class ZmBaseFragment extends DialogFragment {
    /** The manager this fragment lives in (its container's). */
    public static final int FRAGMENT_MANAGER_PARENT = 1;
    /** The activity's own manager. */
    public static final int FRAGMENT_MANAGER_ACTIVITY = 2;

    @Nullable
    public FragmentManager getFragmentManagerByType(int type) {
        // A detached fragment has no manager to hand out, and getParentFragmentManager would
        // throw.
        if (!isAdded()) {
            return null;
        }
        if (type == FRAGMENT_MANAGER_PARENT) {
            return getParentFragmentManager();
        }
        if (type == FRAGMENT_MANAGER_ACTIVITY) {
            FragmentActivity activity = getActivity();
            return activity == null ? null : activity.getSupportFragmentManager();
        }
        // Any type other than the two constants gives null.
        return null;
    }

    /**
     * A dialog dismisses itself, the page that fills its activity finishes the activity, and any
     * other page leaves its container.
     */
    public void finishFragment(boolean animate) {
        if (!isAdded()) {
            return;
        }
        if (getShowsDialog()) {
            dismiss();
            return;
        }
        Activity activity = getActivity();
        // Only a top-level page placed in the activity's content view finishes the whole activity.
        if (activity != null && getParentFragment() == null && getId() == android.R.id.content) {
            activity.finish();
            return;
        }
        // commitAllowingStateLoss lets the removal go through even after state is saved, where
        // commit would throw.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
