/*
 * Wraps the views of the activity_playlist layout in typed fields, including a nested
 * ViewMiniPlayerBinding. inflate inflates the layout and passes its root to bind, which resolves
 * seven children by ID in order. It casts the root to LinearLayout only after every lookup
 * succeeds, and it throws with the resource name of the first missing ID.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.local.streamlet.R;

public final class ActivityPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView meta;

  /**
   * A nested binding built from the view under R.id.miniPlayer, not a view itself.
   */
  @NonNull
  public final ViewMiniPlayerBinding miniPlayer;

  @NonNull
  public final TextView name;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView thumb;

  /**
   * Only bind calls this constructor, so all seven children and the root are already known to be
   * non-null.
   */
  private ActivityPlaylistBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyState, @NonNull RecyclerView list, @NonNull TextView meta, @NonNull ViewMiniPlayerBinding miniPlayer, @NonNull TextView name, @NonNull ProgressBar progress, @NonNull ImageView thumb) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.list = list;
    this.meta = meta;
    this.miniPlayer = miniPlayer;
    this.name = name;
    this.progress = progress;
    this.thumb = thumb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and against parent, so the root gets matching LayoutParams. It is added to
    // parent below only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaylistBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup leaves this block with id set to the view that was not found.
    missingId:
    {
      id = R.id.emptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }
      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }
      id = R.id.miniPlayer;
      View miniPlayer = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayer == null) {
        break missingId;
      }
      // Bound before name, progress and thumb are looked up, so it is created even if one of those
      // is missing later.
      ViewMiniPlayerBinding binding_miniPlayer = ViewMiniPlayerBinding.bind(miniPlayer);
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }
      return new ActivityPlaylistBinding((LinearLayout) rootView, emptyState, list, meta, binding_miniPlayer, name, progress, thumb);
    }
    // The thrown message uses the full package:type/entry name, for example ending in :id/thumb
    // when the thumbnail view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
