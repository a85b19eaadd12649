/*
 * Gives typed access to the views of the activity_main layout, whose root is a FrameLayout.
 * inflate builds the tree and delegates to bind, which checks every required child by ID. bind
 * wraps two included layouts, miniPlayer and splash, in their own bindings before constructing the
 * instance. The first missing ID aborts with a named exception.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;

import dev.local.streamlet.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * bind casts the incoming root to FrameLayout, so the layout must start with one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final ChipGroup feedChips;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ViewMiniPlayerBinding miniPlayer;

  @NonNull
  public final BottomNavigationView nav;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final AutoCompleteTextView search;

  @NonNull
  public final ChipGroup searchKinds;

  /**
   * A nested binding for the included splash layout, created in bind from the view found under
   * R.id.splash.
   */
  @NonNull
  public final ViewSplashBinding splash;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyState, @NonNull ChipGroup feedChips, @NonNull RecyclerView list, @NonNull ViewMiniPlayerBinding miniPlayer, @NonNull BottomNavigationView nav, @NonNull ProgressBar progress, @NonNull AutoCompleteTextView search, @NonNull ChipGroup searchKinds, @NonNull ViewSplashBinding splash) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.feedChips = feedChips;
    this.list = list;
    this.miniPlayer = miniPlayer;
    this.nav = nav;
    this.progress = progress;
    this.search = search;
    this.searchKinds = searchKinds;
    this.splash = splash;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but never auto-attached, so the returned view is always this
    // layout's root. The branch below attaches it only when asked, and that requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block with id naming the failed view. Falling off the end
    // leads to the exception after the block.
    missingId:
    {
      id = R.id.emptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      id = R.id.feedChips;
      ChipGroup feedChips = ViewBindings.findChildViewById(rootView, id);
      if (feedChips == null) {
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
      // Built right after its view is found, so it exists before nav, progress, search,
      // searchKinds and splash are checked.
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
      id = R.id.search;
      AutoCompleteTextView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }
      id = R.id.searchKinds;
      ChipGroup searchKinds = ViewBindings.findChildViewById(rootView, id);
      if (searchKinds == null) {
        break missingId;
      }
      id = R.id.splash;
      View splash = ViewBindings.findChildViewById(rootView, id);
      if (splash == null) {
        break missingId;
      }
      // Bound last, just before construction. A missing splash view is therefore reported only
      // when every other ID was present.
      ViewSplashBinding binding_splash = ViewSplashBinding.bind(splash);
      return new ActivityMainBinding((FrameLayout) rootView, emptyState, feedChips, list, binding_miniPlayer, nav, progress, search, searchKinds, binding_splash);
    }
    // The message carries the full resource name, for example the app package followed by
    // :id/search when the search box is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
