/*
 * Binds the four child views of the item_channel layout to typed fields. inflate inflates the
 * layout, can attach it to a parent, and passes the root to bind. bind resolves each child by ID,
 * casts the root to LinearLayout, and throws naming the first missing ID. No nested bindings are
 * involved.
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

public final class ItemChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView name;

  /**
   * Reachable only through bind, which has already checked all four children for null.
   */
  private ItemChannelBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatar, @NonNull TextView description, @NonNull TextView meta, @NonNull TextView name) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.description = description;
    this.meta = meta;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a RecyclerView as parent and attachToParent false, the row gets that parent's
    // LayoutParams without being added to it.
    View root = inflater.inflate(R.layout.item_channel, parent, false);
    // Attaching needs a non-null parent, or addView throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup exits here with id still set to the view that was not found, and the code
    // after the block reports it.
    missingId:
    {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }
      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }
      // Reached only when avatar, description, meta and name were all found.
      return new ItemChannelBinding((LinearLayout) rootView, avatar, description, meta, name);
    }
    // The message ends with the entry name, for example :id/avatar when the avatar view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
