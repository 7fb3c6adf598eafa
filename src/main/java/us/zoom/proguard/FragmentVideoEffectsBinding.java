/*
 * Binds the fragment_video_effects layout: a FrameLayout root that holds one required
 * RecyclerView. inflate always inflates unattached and adds the root to the parent itself if
 * asked, then passes it to bind. bind looks up the recycler and fails fast, naming the missing id,
 * when the layout lacks it.
 */
package us.zoom.proguard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import us.zoom.videomeetings.R;

/**
 * View binding for fragment_video_effects. The recycler is required.
 */
public final class FragmentVideoEffectsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView videoEffectsRecycler;

  private FragmentVideoEffectsBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView videoEffectsRecycler) {
    this.rootView = rootView;
    this.videoEffectsRecycler = videoEffectsRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoEffectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the layout's root as the returned view; when
    // attaching is asked for, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_video_effects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoEffectsBinding bind(@NonNull View rootView) {
    int id = R.id.videoEffectsRecycler;
    RecyclerView videoEffectsRecycler = ViewBindings.findChildViewById(rootView, id);
    if (videoEffectsRecycler == null) {
      // The exception names the resource id, so a layout that has lost the recycler shows up at
      // bind time, not at first use.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    // The cast expects the layout's root to be a FrameLayout; any other root type throws
    // ClassCastException.
    return new FragmentVideoEffectsBinding((FrameLayout) rootView, videoEffectsRecycler);
  }
}
