package dev.local.streamlet

import android.content.Context

/** Queue of saved videos. New items go to the front; play takes from the back. */
object Queue : JsonStore("queue.json", cap = 200) {

    @Synchronized
    fun enqueue(context: Context, item: VideoItem) {
        // Re-enqueuing an existing URL moves it to the front instead of duplicating it.
        val list = all(context).filter { it.url != item.url }.toMutableList()
        list.add(0, SavedVideo.of(item))
        writeAll(context, list)
    }

    @Synchronized
    fun shuffle(context: Context) {
        val shuffled = all(context).shuffled()
        // Zero or one item skips the write.
        if (shuffled.size > 1) writeAll(context, shuffled)
    }

    /** Pop the oldest item (play-next). */
    @Synchronized
    fun next(context: Context): SavedVideo? {
        val list = all(context)
        // The list is newest-first, so the last entry is the oldest. An empty queue returns null
        // without writing.
        val video = list.lastOrNull() ?: return null
        writeAll(context, list.dropLast(1))
        return video
    }

    fun count(context: Context) = all(context).size
}
