package us.zoom.proguard;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

/**
 * Hands a route to the container that listens on a fragment manager for the request key.
 */
public final class FragmentRouter {
    private FragmentRouter() {
    }

    /**
     * Only the listener registered for requestKey on this manager receives it. A second result
     * sent before delivery replaces the first.
     */
    public static void sendRouteResult(@NonNull String key, @NonNull String route,
        @NonNull FragmentManager manager, @NonNull String requestKey) {
        Bundle result = new Bundle();
        result.putString(key, route);
        manager.setFragmentResult(requestKey, result);
    }
}
