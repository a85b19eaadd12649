/*
 * Inflates or wraps the mini player layout and exposes its close and play/pause buttons, title and
 * uploader text views and media3 PlayerView as final fields. Both inflate overloads end in bind.
 * bind looks up each child by resource id and builds the binding only if all five are found;
 * otherwise it throws a NullPointerException naming the first missing id. getRoot returns the
 * LinearLayout that was handed to bind.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.local.streamlet.R;

public final class ViewMiniPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton miniClose;

  @NonNull
  public final ImageButton miniPlayPause;

  @NonNull
  public final TextView miniTitle;

  @NonNull
  public final TextView miniUploader;

  @NonNull
  public final PlayerView miniVideo;

  /**
   * Private so that instances come only from bind, which calls it after every lookup has returned
   * a view; that is what keeps the NonNull fields true.
   */
  private ViewMiniPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton miniClose,
      @NonNull ImageButton miniPlayPause, @NonNull TextView miniTitle,
      @NonNull TextView miniUploader, @NonNull PlayerView miniVideo) {
    this.rootView = rootView;
    this.miniClose = miniClose;
    this.miniPlayPause = miniPlayPause;
    this.miniTitle = miniTitle;
    this.miniUploader = miniUploader;
    this.miniVideo = miniVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMiniPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMiniPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are generated from it. Attaching is
    // done by hand below so that inflate returns the inflated root rather than the parent, which
    // is what bind needs.
    View root = inflater.inflate(R.layout.view_mini_player, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMiniPlayerBinding bind(@NonNull View rootView) {
    // Each step stores the id it is about to search for before the lookup, so when a lookup
    // returns null and breaks out of the labeled block, id still names the missing view. If
    // miniTitle is absent, both buttons are found first, id holds R.id.miniTitle at the break, and
    // the exception names that resource.
    int id;
    missingId:
    {
      id = R.id.miniClose;
      ImageButton miniClose = ViewBindings.findChildViewById(rootView, id);
      if (miniClose == null) {
        break missingId;
      }
      id = R.id.miniPlayPause;
      ImageButton miniPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayPause == null) {
        break missingId;
      }
      id = R.id.miniTitle;
      TextView miniTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniTitle == null) {
        break missingId;
      }
      id = R.id.miniUploader;
      TextView miniUploader = ViewBindings.findChildViewById(rootView, id);
      if (miniUploader == null) {
        break missingId;
      }
      id = R.id.miniVideo;
      PlayerView miniVideo = ViewBindings.findChildViewById(rootView, id);
      if (miniVideo == null) {
        break missingId;
      }
      // The cast requires the root to be a LinearLayout; any other view type raises
      // ClassCastException.
      return new ViewMiniPlayerBinding((LinearLayout) rootView, miniClose, miniPlayPause,
          miniTitle, miniUploader, miniVideo);
    }
    // Reached only through a break; getResourceName turns the int id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
