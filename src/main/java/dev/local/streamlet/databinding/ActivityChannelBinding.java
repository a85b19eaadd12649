/*
 * Binds the channel screen's layout to typed fields. bind looks up each child view by id, wraps
 * the included mini player layout in its own binding, and builds the object from the LinearLayout
 * root. inflate creates the layout and hands it to bind. If any view is not found, bind throws a
 * NullPointerException that names the resource of the missing id.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

import dev.local.streamlet.R;

public final class ActivityChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView aboutScroll;

  @NonNull
  public final TextView aboutText;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final ChipGroup channelTabs;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final Button followButton;

  @NonNull
  public final ProgressBar footer;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ViewMiniPlayerBinding miniPlayer;

  @NonNull
  public final TextView name;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView subs;

  /**
   * The constructor is private, so instances come only from bind, after it has found every view.
   */
  private ActivityChannelBinding(@NonNull LinearLayout rootView, @NonNull ScrollView aboutScroll, @NonNull TextView aboutText, @NonNull ImageView avatar, @NonNull ImageView banner, @NonNull ChipGroup channelTabs, @NonNull TextView emptyState, @NonNull Button followButton, @NonNull ProgressBar footer, @NonNull RecyclerView list, @NonNull ViewMiniPlayerBinding miniPlayer, @NonNull TextView name, @NonNull ProgressBar progress, @NonNull TextView subs) {
    this.rootView = rootView;
    this.aboutScroll = aboutScroll;
    this.aboutText = aboutText;
    this.avatar = avatar;
    this.banner = banner;
    this.channelTabs = channelTabs;
    this.emptyState = emptyState;
    this.followButton = followButton;
    this.footer = footer;
    this.list = list;
    this.miniPlayer = miniPlayer;
    this.name = name;
    this.progress = progress;
    this.subs = subs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates without a parent, so the root gets no layout parameters from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while inflating, and attaching is done separately
    // afterwards. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChannelBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the id that failed.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path below, and the block
    // otherwise ends only by returning.
    missingId:
    {
      id = R.id.aboutScroll;
      ScrollView aboutScroll = ViewBindings.findChildViewById(rootView, id);
      if (aboutScroll == null) {
        break missingId;
      }
      id = R.id.aboutText;
      TextView aboutText = ViewBindings.findChildViewById(rootView, id);
      if (aboutText == null) {
        break missingId;
      }
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }
      id = R.id.banner;
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      id = R.id.channelTabs;
      ChipGroup channelTabs = ViewBindings.findChildViewById(rootView, id);
      if (channelTabs == null) {
        break missingId;
      }
      id = R.id.emptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      id = R.id.followButton;
      Button followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }
      id = R.id.footer;
      ProgressBar footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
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
      // The included mini player is wrapped in its own binding instead of being kept as a plain
      // View.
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
      id = R.id.subs;
      TextView subs = ViewBindings.findChildViewById(rootView, id);
      if (subs == null) {
        break missingId;
      }
      // The root is cast to LinearLayout, so a layout with another root type fails here with a
      // ClassCastException.
      return new ActivityChannelBinding((LinearLayout) rootView, aboutScroll, aboutText, avatar, banner, channelTabs, emptyState, followButton, footer, list, binding_miniPlayer, name, progress, subs);
    }
    // getResourceName turns the id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
