/*
 * Shows a settings screen with one option, dimming shared screen video, backed by
 * AccessibilityViewModel. onCreateView first finds the views. It then subscribes the check to the
 * view model's dimScreenShareVideo value, wires clicks and adjusts the buttons and colours.
 * onViewCreated asks the view model to load the stored value, which reaches the check through that
 * observer. Tapping the option sends the opposite of the check state to the view model, while back
 * and close leave the screen in ways that depend on tablet mode and dialog mode.
 */
package us.zoom.proguard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.VideoBoxApplication;

import us.zoom.libtools.utils.ZmDeviceUtils;
import us.zoom.videomeetings.R;

public class AccessibilitySettingsFragment extends ZmBaseFragment implements View.OnClickListener {
    private static final String TAG = "SettingAccessibilityFragment";

    /**
     * Argument flag: when true, applyDialogButtons hides the back button and shows the close
     * button. show passes an empty Bundle, so screens opened that way keep the default buttons,
     * because a missing key reads as false.
     */
    protected static final String KEY_SHOW_AS_DIALOG = "SHOW_AS_DIALOG";

    private ImageButton backButton;
    private Button closeButton;
    private View dimScreenOption;
    private CheckedTextView dimScreenCheck;

    /**
     * Created in observeViewModel and null before onCreateView runs, which is why every use checks
     * it first.
     */
    @Nullable
    private AccessibilityViewModel viewModel;

    /**
     * Does nothing for a null fragment; otherwise opens this fragment by class name inside
     * SimpleActivity with empty arguments.
     */
    public static void show(@Nullable Fragment fragment) {
        if (fragment == null) {
            return;
        }
        SimpleActivity.show(fragment, AccessibilitySettingsFragment.class.getName(), new Bundle(), 0, 3, false, 0);
    }

    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // The order matters: findViews must fill the view fields before the observer, click
        // listeners, dialog buttons and tablet styling use them, and those helpers skip any field
        // that stays null.
        View view = inflater.inflate(R.layout.zm_setting_accessibility, null);
        findViews(view);
        observeViewModel();
        bindClickListeners();
        applyDialogButtons();
        applyTabletStyle(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The load runs after onCreateView has attached the observer, so the loaded value can
        // reach the check through updateDimScreenCheck.
        AccessibilityViewModel vm = this.viewModel;
        if (vm != null) {
            vm.loadDimScreenShareVideo();
        }
    }


    /**
     * Uses GONE rather than INVISIBLE, so a hidden button leaves no space in the title bar.
     */
    private void setViewVisible(@Nullable View v, boolean isVisible) {
        if (v == null) {
            return;
        }
        if (isVisible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private void applyDialogButtons() {
        Bundle args = getArguments();
        if (args != null && args.getBoolean(KEY_SHOW_AS_DIALOG)) {
            setViewVisible(backButton, false);
            setViewVisible(closeButton, true);
        }
    }

    private void bindClickListeners() {
        bindClickListener(dimScreenOption);
        bindClickListener(backButton);
        bindClickListener(closeButton);
    }

    private void bindClickListener(@Nullable View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(this);
    }

    private void updateDimScreenCheck(boolean needDim) {
        if (dimScreenCheck != null) {
            dimScreenCheck.setChecked(needDim);
        }
    }

    private void observeViewModel() {
        // ViewModelProvider(this) scopes the view model to this fragment, and observing with the
        // view lifecycle owner stops updates once the view is destroyed.
        AccessibilityViewModel vm = new ViewModelProvider(this).get(AccessibilityViewModel.class);
        this.viewModel = vm;
        vm.dimScreenShareVideo.observe(getViewLifecycleOwner(), this::updateDimScreenCheck);
    }

    private void applyTabletStyle(@NonNull View view) {
        Context appContext = VideoBoxApplication.getNonNullInstance();
        // Only tablets get the white title bar, primary-colour title text and tablet back icon;
        // phones keep the layout's own styling.
        boolean isTablet = ZmDeviceUtils.isTabletNew(appContext);
        if (isTablet) {
            view.findViewById(R.id.panelTitleBar)
                .setBackgroundColor(getResources().getColor(R.color.zm_white));
            ((TextView) view.findViewById(R.id.txtTitle))
                .setTextColor(getResources().getColor(R.color.zm_v2_txt_primary));
            if (backButton != null) {
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.zm_ic_back_tablet));
            }
        }
    }

    private void findViews(@NonNull View view) {
        dimScreenOption = view.findViewById(R.id.optionDimScreenShareVideo);
        dimScreenCheck = view.findViewById(R.id.checkDimScreenShareVideo);
        backButton = view.findViewById(R.id.btnBack);
        closeButton = view.findViewById(R.id.btnClose);
    }


    /**
     * On a tablet, posts a close route result to the parent fragment manager instead of finishing
     * anything. On a phone, dismisses the dialog when shown as one, otherwise finishes the hosting
     * activity.
     */
    private void navigateBack() {
        Context appContext = VideoBoxApplication.getNonNullInstance();
        if (ZmDeviceUtils.isTabletNew(appContext)) {
            FragmentManager manager = getFragmentManagerByType(FRAGMENT_MANAGER_PARENT);
            // On a tablet with no parent fragment manager the back button does nothing.
            if (manager != null) {
                FragmentRouter.sendRouteResult("route_action", "fragment_route_close",
                    manager,
                    "tablet_settings_fragment_route");
            }
        } else {
            if (getShowsDialog()) {
                dismiss();
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    private void closeFragment() {
        finishFragment(true);
    }


    /**
     * Sends the opposite of the current check state, so a checked box (true) sends false. The
     * check is not flipped here; it changes only through the dimScreenShareVideo observer.
     */
    private void toggleDimScreen() {
        if (dimScreenCheck == null) {
            return;
        }

        AccessibilityViewModel vm = this.viewModel;
        if (vm != null) {
            vm.setDimScreenShareVideo(!dimScreenCheck.isChecked());
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // Dispatches by view id; clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.btnBack) {
            navigateBack();
        } else if (id == R.id.btnClose) {
            closeFragment();
        } else if (id == R.id.optionDimScreenShareVideo) {
            toggleDimScreen();
        }
    }
}
