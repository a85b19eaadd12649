/*
 * Provides typed access to the five child views of the activity_shorts layout, one of which is the
 * nested mini-player binding. inflate inflates the layout and delegates to bind. bind checks each
 * ID in order and builds the instance only when all are present, otherwise it throws naming the
 * first gap.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dev.local.streamlet.R;

public final class ActivityShortsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final RecyclerView list;

  /**
   * Holds the included mini-player's own binding, created in bind from the view found under
   * R.id.miniPlayer.
   */
  @NonNull
  public final ViewMiniPlayerBinding miniPlayer;

  @NonNull
  public final BottomNavigationView nav;

  @NonNull
  public final ProgressBar progress;

  private ActivityShortsBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyState, @NonNull RecyclerView list, @NonNull ViewMiniPlayerBinding miniPlayer, @NonNull BottomNavigationView nav, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.list = list;
    this.miniPlayer = miniPlayer;
    this.nav = nav;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShortsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the layout root is returned. A true attachToParent then adds
    // it by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_shorts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShortsBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out skips the constructor call, leaving id pointing at the lookup that returned
    // null.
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
      id = R.id.miniPlayer;
      View miniPlayer = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayer == null) {
        break missingId;
      }
      // Created right after its view is found, before nav and progress are checked.
      ViewMiniPlayerBinding binding_miniPlayer = ViewMiniPlayerBinding.bind(miniPlayer);
      id = R.id.nav;
      BottomNavigationView nav = ViewBindings.findChildViewById(rootView, id);
      if (nav == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // The root is cast to LinearLayout only here, once all lookups have passed.
      return new ActivityShortsBinding((LinearLayout) rootView, emptyState, list, binding_miniPlayer, nav, progress);
    }
    // Resolves the failing ID to a name such as the app package followed by :id/nav, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
