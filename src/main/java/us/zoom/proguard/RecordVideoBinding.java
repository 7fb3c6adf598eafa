/*
 * Binds the fragment_record_video layout to typed fields: the root ConstraintLayout, a setting
 * icon, a camera preview and a time text. inflate builds the layout and hands the root to bind.
 * bind looks up each child by id and creates the binding only if all three are found.
 */
package us.zoom.proguard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrozo.videobox.view.ptvideo.ZmPtCameraView;

import us.zoom.videomeetings.R;

public final class RecordVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView settingIcon;

  @NonNull
  public final ZmPtCameraView previewCameraView;

  @NonNull
  public final TextView timeText;

  private RecordVideoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView settingIcon,
      @NonNull ZmPtCameraView previewCameraView, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.settingIcon = settingIcon;
    this.previewCameraView = previewCameraView;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, then adds the root to the parent itself when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_record_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordVideoBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id last looked up, so breaking out at the first missing child lets the code
    // below name exactly that view in the exception.
    missingId: {
      id = R.id.iv_vb_setting;
      ImageView settingIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingIcon == null) {
        break missingId;
      }

      id = R.id.previewCameraView;
      ZmPtCameraView previewCameraView = ViewBindings.findChildViewById(rootView, id);
      if (previewCameraView == null) {
        break missingId;
      }

      id = R.id.txtTime;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so bind must be given this layout's root view.
      return new RecordVideoBinding((ConstraintLayout) rootView, settingIcon, previewCameraView,
          timeText);
    }
    // For example, if the camera preview is absent, id is R.id.previewCameraView and the message
    // ends with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
