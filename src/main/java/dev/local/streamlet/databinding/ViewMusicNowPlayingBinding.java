/*
 * Inflates or wraps the music now-playing layout and holds typed references to its artwork, title,
 * artist, position and duration text, seek bar and row of control icons. Both inflate overloads
 * end in bind. bind looks up fourteen child views by id in a fixed order, stops at the first one
 * missing and throws a NullPointerException naming it. The musicRoot field is not looked up: it is
 * the root view itself, so it and getRoot return the same LinearLayout. An instance exists only
 * when every lookup succeeded.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import dev.local.streamlet.R;

public final class ViewMusicNowPlayingBinding implements ViewBinding {
  /**
   * The view handed to bind; getRoot returns it, and musicRoot refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView musicArt;

  @NonNull
  public final TextView musicArtist;

  @NonNull
  public final ImageView musicCollapse;

  @NonNull
  public final TextView musicDur;

  @NonNull
  public final ImageView musicLike;

  @NonNull
  public final ImageView musicMore;

  @NonNull
  public final ImageView musicNext;

  @NonNull
  public final ImageView musicPlayPause;

  @NonNull
  public final TextView musicPos;

  @NonNull
  public final ImageView musicPrev;

  @NonNull
  public final ImageView musicRepeat;

  /**
   * Same object as rootView under a second name. Unlike the other fields it needs no null check,
   * because casting a non-null root cannot yield null.
   */
  @NonNull
  public final LinearLayout musicRoot;

  @NonNull
  public final SeekBar musicSeek;

  @NonNull
  public final ImageView musicShuffle;

  @NonNull
  public final TextView musicTitle;

  /**
   * Private; only bind calls it, after all fourteen lookups succeeded. Many parameters share a
   * type, so the argument order here must match the call in bind exactly; a swapped pair would
   * still compile.
   */
  private ViewMusicNowPlayingBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView musicArt, @NonNull TextView musicArtist,
      @NonNull ImageView musicCollapse, @NonNull TextView musicDur, @NonNull ImageView musicLike,
      @NonNull ImageView musicMore, @NonNull ImageView musicNext,
      @NonNull ImageView musicPlayPause, @NonNull TextView musicPos, @NonNull ImageView musicPrev,
      @NonNull ImageView musicRepeat, @NonNull LinearLayout musicRoot, @NonNull SeekBar musicSeek,
      @NonNull ImageView musicShuffle, @NonNull TextView musicTitle) {
    this.rootView = rootView;
    this.musicArt = musicArt;
    this.musicArtist = musicArtist;
    this.musicCollapse = musicCollapse;
    this.musicDur = musicDur;
    this.musicLike = musicLike;
    this.musicMore = musicMore;
    this.musicNext = musicNext;
    this.musicPlayPause = musicPlayPause;
    this.musicPos = musicPos;
    this.musicPrev = musicPrev;
    this.musicRepeat = musicRepeat;
    this.musicRoot = musicRoot;
    this.musicSeek = musicSeek;
    this.musicShuffle = musicShuffle;
    this.musicTitle = musicTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMusicNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMusicNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done below so that bind receives the
    // inflated root rather than the parent.
    View root = inflater.inflate(R.layout.view_music_now_playing, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMusicNowPlayingBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still names the view that was not found.
    // If musicDur is missing, musicArt, musicArtist and musicCollapse are found first, id is
    // R.id.musicDur at the break, and the message names that resource. Only the first missing view
    // in this order is reported, even if several are absent.
    int id;
    missingId:
    {
      id = R.id.musicArt;
      ShapeableImageView musicArt = ViewBindings.findChildViewById(rootView, id);
      if (musicArt == null) {
        break missingId;
      }
      id = R.id.musicArtist;
      TextView musicArtist = ViewBindings.findChildViewById(rootView, id);
      if (musicArtist == null) {
        break missingId;
      }
      id = R.id.musicCollapse;
      ImageView musicCollapse = ViewBindings.findChildViewById(rootView, id);
      if (musicCollapse == null) {
        break missingId;
      }
      id = R.id.musicDur;
      TextView musicDur = ViewBindings.findChildViewById(rootView, id);
      if (musicDur == null) {
        break missingId;
      }
      id = R.id.musicLike;
      ImageView musicLike = ViewBindings.findChildViewById(rootView, id);
      if (musicLike == null) {
        break missingId;
      }
      id = R.id.musicMore;
      ImageView musicMore = ViewBindings.findChildViewById(rootView, id);
      if (musicMore == null) {
        break missingId;
      }
      id = R.id.musicNext;
      ImageView musicNext = ViewBindings.findChildViewById(rootView, id);
      if (musicNext == null) {
        break missingId;
      }
      id = R.id.musicPlayPause;
      ImageView musicPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayPause == null) {
        break missingId;
      }
      id = R.id.musicPos;
      TextView musicPos = ViewBindings.findChildViewById(rootView, id);
      if (musicPos == null) {
        break missingId;
      }
      id = R.id.musicPrev;
      ImageView musicPrev = ViewBindings.findChildViewById(rootView, id);
      if (musicPrev == null) {
        break missingId;
      }
      id = R.id.musicRepeat;
      ImageView musicRepeat = ViewBindings.findChildViewById(rootView, id);
      if (musicRepeat == null) {
        break missingId;
      }
      // The root layout itself carries the musicRoot id.
      LinearLayout musicRoot = (LinearLayout) rootView;

      // If rootView is not a LinearLayout, the musicRoot cast above has already thrown
      // ClassCastException and no later lookup runs.
      id = R.id.musicSeek;
      SeekBar musicSeek = ViewBindings.findChildViewById(rootView, id);
      if (musicSeek == null) {
        break missingId;
      }
      id = R.id.musicShuffle;
      ImageView musicShuffle = ViewBindings.findChildViewById(rootView, id);
      if (musicShuffle == null) {
        break missingId;
      }
      id = R.id.musicTitle;
      TextView musicTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicTitle == null) {
        break missingId;
      }
      // rootView is passed twice: once as the root and once as musicRoot.
      return new ViewMusicNowPlayingBinding((LinearLayout) rootView, musicArt, musicArtist,
          musicCollapse, musicDur, musicLike, musicMore, musicNext, musicPlayPause, musicPos,
          musicPrev, musicRepeat, musicRoot, musicSeek, musicShuffle, musicTitle);
    }
    // Reached only through a break; getResourceName turns the int id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
