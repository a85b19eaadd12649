/*
 * Gives typed access to the item_playlist layout: a LinearLayout root with TextViews meta and name
 * and an ImageView thumb below it. The inflate overloads inflate item_playlist and pass the tree
 * to bind, which resolves all three ids before calling the private constructor.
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

public final class ItemPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView thumb;

  private ItemPlaylistBinding(@NonNull LinearLayout rootView, @NonNull TextView meta, @NonNull TextView name, @NonNull ImageView thumb) {
    this.rootView = rootView;
    this.meta = meta;
    this.name = name;
    this.thumb = thumb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent only shapes the layout parameters. A true
    // attachToParent adds the view afterwards, so parent must not be null then.
    View root = inflater.inflate(R.layout.item_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      id = R.id.meta;
      // findChildViewById searches only the children of rootView and their subtrees, and returns
      // null for a root that is not a ViewGroup. Such a root therefore fails at this first lookup,
      // and the message names meta.
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }
      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }
      // A root of any type but LinearLayout passes the lookups and then throws ClassCastException
      // here.
      return new ItemPlaylistBinding((LinearLayout) rootView, meta, name, thumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
