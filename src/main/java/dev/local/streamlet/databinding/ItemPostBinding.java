/*
 * Gives typed access to the item_post layout: a LinearLayout root with TextViews author, likes,
 * text and videoTitle, a nested LinearLayout video and an ImageView videoThumb below it. inflate
 * builds the tree from item_post and passes it to bind. bind looks each view up by id in a fixed
 * order and constructs the binding only when all six are found.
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

public final class ItemPostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView likes;

  @NonNull
  public final TextView text;

  @NonNull
  public final LinearLayout video;

  @NonNull
  public final ImageView videoThumb;

  @NonNull
  public final TextView videoTitle;

  private ItemPostBinding(@NonNull LinearLayout rootView, @NonNull TextView author, @NonNull TextView likes, @NonNull TextView text, @NonNull LinearLayout video, @NonNull ImageView videoThumb, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.author = author;
    this.likes = likes;
    this.text = text;
    this.video = video;
    this.videoThumb = videoThumb;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching, so parent supplies only layout parameters. addView
    // runs only for a true attachToParent, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPostBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left at the first failed lookup, with id still holding that view's id.
    // For a layout missing both video and videoThumb, id is R.id.video, so only video is named in
    // the exception.
    missingId:
    {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }
      id = R.id.likes;
      TextView likes = ViewBindings.findChildViewById(rootView, id);
      if (likes == null) {
        break missingId;
      }
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }
      id = R.id.video;
      // The lookup is typed as LinearLayout, so a view with id video of another type throws
      // ClassCastException instead of the missing-view exception.
      LinearLayout video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }
      id = R.id.videoThumb;
      ImageView videoThumb = ViewBindings.findChildViewById(rootView, id);
      if (videoThumb == null) {
        break missingId;
      }
      id = R.id.videoTitle;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }
      return new ItemPostBinding((LinearLayout) rootView, author, likes, text, video, videoThumb, videoTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
