package dev.local.streamlet

import android.content.Context
import java.io.File
import org.json.JSONArray

/** A JSON array of [SavedVideo] in a file in app storage: newest first, one entry per video id, at most [cap]. */
open class JsonStore(private val fileName: String, private val cap: Int) {

    private fun file(context: Context) = File(context.filesDir, fileName)

    fun all(context: Context): List<SavedVideo> {
        val f = file(context)
        if (!f.exists()) return emptyList()
        // A missing, unreadable or malformed file reads as an empty list rather than throwing.
        return runCatching {
            val a = JSONArray(f.readText())
            (0 until a.length()).map { SavedVideo.fromJson(a.getJSONObject(it)) }
        }.getOrDefault(emptyList())
    }

    @Synchronized
    fun writeAll(context: Context, list: List<SavedVideo>) {
        val a = JSONArray()
        // Only the first cap entries are kept, so the oldest fall off the end.
        list.take(cap).forEach { a.put(it.toJson()) }
        // Written to a .tmp sibling and then renamed over the real file, so a failed write leaves
        // the old file in place.
        File("${file(context)}.tmp").apply { writeText(a.toString()) }.renameTo(file(context))
    }

    /**
     * The new entry goes first and any older copy with that id is dropped; put(A) on [B, A, C]
     * gives [A, B, C].
     */
    @Synchronized
    fun put(context: Context, video: SavedVideo) =
        writeAll(context, listOf(video) + all(context).filter { it.id != video.id })
}
