/*
 * Maps the views of the activity_player layout to typed fields, including a media3 PlayerView and
 * a nested ViewMusicNowPlayingBinding for the music include. inflate inflates the layout without
 * attaching it automatically, optionally adds it to a parent, and passes the root to bind. bind
 * looks up 21 children by ID in a fixed order and fails fast on the first one missing. It then
 * casts the root to LinearLayout and calls the private constructor. Every field is final and
 * non-null, so holders of an instance can use any view without null checks.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

import dev.local.streamlet.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * The root must be a LinearLayout, because bind casts to that type after all lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button audioTrack;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ChipGroup chapters;

  @NonNull
  public final RecyclerView comments;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button download;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView meta;

  @NonNull
  public final Button more;

  /**
   * A binding for the included music layout rather than a single view. Its inner controls are
   * reached through this object's fields.
   */
  @NonNull
  public final ViewMusicNowPlayingBinding music;

  /**
   * The media3 view found under R.id.playerView. It is held directly, so callers attach a player
   * to it themselves.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final RecyclerView related;

  @NonNull
  public final Button saveToPhone;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final Button speed;

  @NonNull
  public final TextView stats;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView uploader;

  @NonNull
  public final FrameLayout videoBox;

  /**
   * Private, leaving bind as the sole factory. The parameters follow the field order, and the root
   * comes first.
   */
  private ActivityPlayerBinding(@NonNull LinearLayout rootView, @NonNull Button audioTrack, @NonNull ImageView avatar, @NonNull ChipGroup chapters, @NonNull RecyclerView comments, @NonNull TextView description, @NonNull Button download, @NonNull TextView error, @NonNull TextView meta, @NonNull Button more, @NonNull ViewMusicNowPlayingBinding music, @NonNull PlayerView playerView, @NonNull ImageView poster, @NonNull RecyclerView related, @NonNull Button saveToPhone, @NonNull NestedScrollView scroll, @NonNull Button speed, @NonNull TextView stats, @NonNull TextView status, @NonNull TextView title, @NonNull TextView uploader, @NonNull FrameLayout videoBox) {
    this.rootView = rootView;
    this.audioTrack = audioTrack;
    this.avatar = avatar;
    this.chapters = chapters;
    this.comments = comments;
    this.description = description;
    this.download = download;
    this.error = error;
    this.meta = meta;
    this.more = more;
    this.music = music;
    this.playerView = playerView;
    this.poster = poster;
    this.related = related;
    this.saveToPhone = saveToPhone;
    this.scroll = scroll;
    this.speed = speed;
    this.stats = stats;
    this.status = status;
    this.title = title;
    this.uploader = uploader;
    this.videoBox = videoBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root and only uses
    // parent to size LayoutParams. Real attachment is decided by the next branch.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // parent.addView runs before bind. A null parent with attachToParent true throws
    // NullPointerException before any lookup happens.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block acts as an early exit. Each failed lookup breaks with id set to the
    // failing view, and the code after the block reports it.
    missingId:
    {
      id = R.id.audioTrack;
      // findChildViewById returns null for an absent ID. A view of the wrong class under this ID
      // instead fails with ClassCastException at this assignment.
      Button audioTrack = ViewBindings.findChildViewById(rootView, id);
      if (audioTrack == null) {
        break missingId;
      }
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }
      id = R.id.chapters;
      ChipGroup chapters = ViewBindings.findChildViewById(rootView, id);
      if (chapters == null) {
        break missingId;
      }
      id = R.id.comments;
      RecyclerView comments = ViewBindings.findChildViewById(rootView, id);
      if (comments == null) {
        break missingId;
      }
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }
      id = R.id.download;
      Button download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }
      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }
      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }
      id = R.id.more;
      Button more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }
      id = R.id.music;
      // An include root is fetched as a plain View, since its concrete type is left to the nested
      // binding.
      View music = ViewBindings.findChildViewById(rootView, id);
      if (music == null) {
        break missingId;
      }
      // Bound immediately, so the nested binding is built before playerView and the remaining
      // views are checked.
      ViewMusicNowPlayingBinding binding_music = ViewMusicNowPlayingBinding.bind(music);
      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }
      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }
      id = R.id.related;
      RecyclerView related = ViewBindings.findChildViewById(rootView, id);
      if (related == null) {
        break missingId;
      }
      id = R.id.saveToPhone;
      Button saveToPhone = ViewBindings.findChildViewById(rootView, id);
      if (saveToPhone == null) {
        break missingId;
      }
      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }
      id = R.id.speed;
      Button speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }
      id = R.id.stats;
      TextView stats = ViewBindings.findChildViewById(rootView, id);
      if (stats == null) {
        break missingId;
      }
      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.uploader;
      TextView uploader = ViewBindings.findChildViewById(rootView, id);
      if (uploader == null) {
        break missingId;
      }
      id = R.id.videoBox;
      FrameLayout videoBox = ViewBindings.findChildViewById(rootView, id);
      if (videoBox == null) {
        break missingId;
      }
      // Reached only when all 21 lookups returned views. The root cast happens here, after the
      // checks.
      return new ActivityPlayerBinding((LinearLayout) rootView, audioTrack, avatar, chapters, comments, description, download, error, meta, more, binding_music, playerView, poster, related, saveToPhone, scroll, speed, stats, status, title, uploader, videoBox);
    }
    // For example, if meta is missing while the earlier views exist, id holds R.id.meta and the
    // message ends with :id/meta.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
