/*
 * Shows a four-action dialog for a video card, carries out the chosen action against the matching
 * store and confirms it with a short toast. The first label reads like or unlike depending on the
 * liked state when the menu opens. Adding to a playlist opens a second dialog listing the existing
 * playlists plus a final "new playlist" entry. That entry opens a third dialog which creates the
 * playlist and then adds the video to it.
 */
package dev.local.streamlet

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/** Menu for a video card: Like · Add to playlist · Save · Queue. */
object CardMenu {

    fun show(activity: Activity, item: VideoItem) {
        // The label order must match the indices handled in the when block below: 0 like, 1
        // playlist, 2 save, 3 queue.
        val labels = arrayOf(
            activity.getString(
                if (Liked.isLiked(activity, item.url)) R.string.card_unlike else R.string.card_like
            ),
            activity.getString(R.string.card_add_playlist),
            activity.getString(R.string.card_save),
            activity.getString(R.string.card_queue)
        )
        AlertDialog.Builder(activity)
            .setTitle(item.title)
            .setItems(labels) { _, which ->
                when (which) {
                    0 -> {
                        val liked = Liked.toggle(activity, item)
                        // toggle returns the new state, so true means the video is now liked.
                        toast(activity, if (liked) "Added to Liked Songs" else "Removed from Liked Songs")
                    }
                    1 -> choosePlaylist(activity, item)
                    2 -> { Bookmarks.put(activity, SavedVideo.of(item)); toast(activity, "Saved — see Library") }
                    // The count is read after enqueueing, so it includes this video.
                    3 -> { Queue.enqueue(activity, item); toast(activity, "Queued · ${Queue.count(activity)} waiting") }
                }
            }
            .show()
    }

    private fun choosePlaylist(activity: Activity, item: VideoItem) {
        val lists = MusicPlaylists.all(activity)
        // The new-playlist label is appended last, so its index equals lists.size. With two
        // playlists, 0 and 1 pick a playlist and 2 creates one.
        val labels = (lists.map { it.name } + activity.getString(R.string.new_playlist)).toTypedArray()
        AlertDialog.Builder(activity)
            .setTitle(R.string.card_add_playlist)
            .setItems(labels) { _, which ->
                if (which < lists.size) {
                    val pl = lists[which]
                    // A false result is reported as the video already being in that playlist.
                    val added = MusicPlaylists.add(activity, pl.id, item)
                    toast(activity, if (added) "Added to ${pl.name}" else "Already in ${pl.name}")
                } else {
                    // The add result is not checked because the playlist was just created, so the
                    // toast always says added.
                    promptNewPlaylist(activity) { pl ->
                        MusicPlaylists.add(activity, pl.id, item)
                        toast(activity, "Added to ${pl.name}")
                    }
                }
            }
            .show()
    }

    private fun promptNewPlaylist(activity: Activity, onCreated: (MusicPlaylist) -> Unit) {
        val input = EditText(activity).apply {
            hint = activity.getString(R.string.playlist_name_hint)
            // This converts 20 dp to pixels. At density 2.0 it gives 40 px on the sides and 20 px
            // at the top and bottom.
            val pad = (20 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, pad / 2)
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.new_playlist)
            .setView(input)
            .setPositiveButton(R.string.create) { _, _ ->
                val name = input.text.toString().trim()
                // Blank or whitespace-only names close the dialog without creating anything.
                if (name.isNotBlank()) onCreated(MusicPlaylists.create(activity, name))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun toast(ctx: Context, msg: String) =
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
}
