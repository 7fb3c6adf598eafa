/*
 * Opens one screen built from a fragment class name. The static show helpers and createIntent pack
 * the class name and an argument bundle into an intent for this activity. onCreate builds that
 * class through the fragment factory, hands it the bundle and adds it over the content area under
 * a fixed tag. getPage finds the page again by that tag, so onSearchRequested can pass the search
 * key to a page that implements ActivityCallback, and a close action sent on the settings route
 * ends the activity.
 */
package com.belrozo.videobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import us.zoom.uicommon.activity.ZMActivity;

/**
 * Hosts one page: the fragment named by class in its intent, with the given arguments.
 */
public class SimpleActivity extends ZMActivity {
    /**
     * Intent extra keys that onCreate reads back; an intent without the class extra opens an empty
     * activity.
     */
    public static final String EXTRA_FRAGMENT_CLASS = "fragmentClass";
    public static final String EXTRA_FRAGMENT_ARGS = "fragmentArgs";
    /**
     * The tag onCreate adds the page under and getPage looks it up by; changing it in only one
     * place makes getPage return null.
     */
    private static final String PAGE_TAG = "simple_activity_page";

    /** The settings container's route: a close sent by the page closes it. */
    private static final String TABLET_SETTINGS_ROUTE = "tablet_settings_fragment_route";

    /**
     * Members a hosted page may take over from the activity.
     */
    public interface ActivityCallback {
        void onKeyboardOpen();

        void onKeyboardClosed();

        boolean onSearchRequested();

        default boolean isKeyboardAdjustable() {
            return true;
        }

        default boolean shouldHandleBack() {
            return false;
        }

        default boolean shouldIntercept() {
            return false;
        }

        default boolean isDismissible() {
            return true;
        }
    }

    @NonNull
    public static Intent createIntent(@NonNull Context context, @NonNull String fragmentClass, @Nullable Bundle args) {
        Intent intent = new Intent(context, SimpleActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass);
        // A null args becomes an empty Bundle, so a page started through this intent gets non-null
        // arguments.
        intent.putExtra(EXTRA_FRAGMENT_ARGS, args == null ? new Bundle() : args);
        return intent;
    }

    public static void show(@NonNull Fragment fragment, @NonNull String fragmentClass, @Nullable Bundle args,
        int requestCode) {
        // The result comes back to this fragment's onActivityResult with the same requestCode.
        fragment.startActivityForResult(createIntent(fragment.requireContext(), fragmentClass, args), requestCode);
    }

    /**
     * The transition and the title-bar choice of the larger app are not kept here; the flags go on
     * the intent.
     */
    public static void show(@NonNull Fragment fragment, @NonNull String fragmentClass, @Nullable Bundle args,
        int requestCode, int transition, boolean titleBar, int flags) {
        Intent intent = createIntent(fragment.requireContext(), fragmentClass, args);
        // addFlags ORs the flags into the intent; 0 leaves it unchanged.
        intent.addFlags(flags);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void show(@NonNull Activity activity, @NonNull String fragmentClass, @Nullable Bundle args,
        int requestCode, boolean noAnimation) {
        activity.startActivityForResult(createIntent(activity, fragmentClass, args), requestCode);
        // overridePendingTransition must follow the start call to replace the opening animation
        // with none.
        if (noAnimation) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void show(@NonNull Fragment fragment, @NonNull String fragmentClass, @Nullable Bundle args,
        int requestCode, int transition) {
        show(fragment, fragmentClass, args, requestCode);
    }

    @Nullable
    public Fragment getPage() {
        return getSupportFragmentManager().findFragmentByTag(PAGE_TAG);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early return, so it is set up on every creation, including a
        // recreation; tying it to this activity removes it when the activity is destroyed.
        getSupportFragmentManager().setFragmentResultListener(TABLET_SETTINGS_ROUTE, this, (key, result) -> {
            // A missing or different route_action gives null or another string, which leaves the
            // activity open.
            if ("fragment_route_close".equals(result.getString("route_action"))) {
                finish();
            }
        });
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        // On recreation the fragment manager restores the page itself, and adding it again would
        // stack a second copy; with no class name there is nothing to build.
        if (savedInstanceState != null || fragmentClass == null) {
            return;
        }
        // With the default factory the class needs a public no-argument constructor, or
        // instantiate throws.
        Fragment page = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
        page.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
        // commitNow adds the page synchronously, so getPage finds it as soon as onCreate returns.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, PAGE_TAG).commitNow();
    }

    @Override
    public boolean onSearchRequested() {
        Fragment page = getPage();
        // A page that does not implement ActivityCallback gets the activity's default search
        // handling.
        if (page instanceof ActivityCallback) {
            return ((ActivityCallback) page).onSearchRequested();
        }
        return super.onSearchRequested();
    }
}
