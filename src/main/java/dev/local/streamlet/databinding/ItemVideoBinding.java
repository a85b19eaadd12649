/*
 * Gives typed access to the item_video layout: a LinearLayout root with ImageViews avatar and
 * thumb and TextViews duration, meta and title below it. Both inflate overloads inflate item_video
 * and pass the tree to bind. bind finds all five views by id before the private constructor runs,
 * so every public field is set and non-null.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.local.streamlet.R;

public final class ItemVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView meta;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView title;

  private ItemVideoBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatar, @NonNull TextView duration, @NonNull TextView meta, @NonNull ImageView thumb, @NonNull TextView title) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.duration = duration;
    this.meta = meta;
    this.thumb = thumb;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so parent only gives layout parameters. A true
    // attachToParent adds the view after inflating, so it then requires a parent.
    View root = inflater.inflate(R.layout.item_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order avatar, duration, meta, thumb, title, and the first null ends the
    // block. getResourceName then turns the id left behind into the message, so a layout lacking
    // both thumb and title reports thumb.
    missingId:
    {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }
      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }
      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }
      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      // The root must be a LinearLayout; any other root type throws ClassCastException here, even
      // after all five views were found.
      return new ItemVideoBinding((LinearLayout) rootView, avatar, duration, meta, thumb, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
