package dev.local.streamlet

import android.content.Context

/** Liked songs, newest first; the music screen lists them. */
object Liked : JsonStore("liked.json", 1000) {

    fun isLiked(context: Context, url: String): Boolean = all(context).any { it.url == url }

    /** Likes or unlikes [item]; true when it is now liked. */
    @Synchronized
    fun toggle(context: Context, item: VideoItem): Boolean {
        if (isLiked(context, item.url)) {
            writeAll(context, all(context).filter { it.url != item.url })
            return false
        }
        put(context, SavedVideo.of(item))
        return true
    }
}
