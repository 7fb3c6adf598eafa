/*
 * Each resume marks the activity active and records it in a static weak reference as the front
 * activity; pause clears the active flag but not the record. Destroy clears the record only if it
 * still points at this activity.
 */
package us.zoom.uicommon.activity;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * The app's base activity. It keeps track of the activity in front.
 */
public class ZMActivity extends AppCompatActivity {
    @NonNull
    private static WeakReference<ZMActivity> frontActivity = new WeakReference<>(null);

    private boolean active;

    @Nullable
    public static Activity getFrontActivity() {
        return frontActivity.get();
    }

    public boolean isActive() {
        return active;
    }

    public void zm_requestPermissions(@NonNull String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        frontActivity = new WeakReference<>(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another activity may have resumed before this one is destroyed; clearing without this
        // check would forget that activity.
        if (frontActivity.get() == this) {
            frontActivity = new WeakReference<>(null);
        }
    }
}
