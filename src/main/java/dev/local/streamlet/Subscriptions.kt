/*
 * Keeps followed channels as a JSON array in subscriptions.json in the app's files directory. all
 * reads it and gives an empty list when the file is missing or won't parse. add and remove rewrite
 * the whole list under the object's lock.
 */
package dev.local.streamlet

import android.content.Context
import java.io.File
import org.json.JSONArray

/** Followed channels, kept as a JSON array in app storage. */
object Subscriptions {

    private fun file(context: Context) = File(context.filesDir, "subscriptions.json")

    fun all(context: Context): List<SavedChannel> {
        val f = file(context)
        if (!f.exists()) return emptyList()
        return runCatching {
            val a = JSONArray(f.readText())
            (0 until a.length()).map { SavedChannel.fromJson(a.getJSONObject(it)) }
        }.getOrDefault(emptyList())
    }

    private fun write(context: Context, channels: List<SavedChannel>) {
        val a = JSONArray()
        channels.forEach { a.put(it.toJson()) }
        // The list is written to a .tmp sibling first, which is then renamed onto the real file.
        File("${file(context)}.tmp").apply { writeText(a.toString()) }.renameTo(file(context))
    }

    fun contains(context: Context, id: String): Boolean = all(context).any { it.id == id }

    /**
     * Any entry with the same id is dropped before appending, so ids stay unique and a re-added
     * channel moves to the end.
     */
    @Synchronized
    fun add(context: Context, channel: SavedChannel) =
        write(context, all(context).filter { it.id != channel.id } + channel)

    @Synchronized
    fun remove(context: Context, id: String) = write(context, all(context).filter { it.id != id })
}
