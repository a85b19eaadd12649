/*
 * Stores downloaded media in one app-storage folder, indexed by a JSON array file kept in the same
 * folder. all() reparses the index on every call, and put and remove are synchronized so their
 * read, modify and rewrite steps do not interleave.
 */
package dev.local.streamlet

import android.content.Context
import java.io.File
import org.json.JSONArray

/**
 * Offline downloads saved into app storage, with a small JSON index so no
 * database is needed for a handful of entries.
 */
object Downloads {

    /**
     * Falls back to internal storage when external storage is unavailable, and calls mkdirs each
     * time so callers always get an existing folder.
     */
    fun dir(context: Context): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "downloads").apply { mkdirs() }

    private fun indexFile(context: Context) = File(dir(context), "index.json")

    fun all(context: Context): List<DownloadEntry> {
        val f = indexFile(context)
        if (!f.exists()) return emptyList()
        // A missing or malformed index, even one with a single bad entry, yields an empty list
        // instead of throwing.
        return runCatching {
            val a = JSONArray(f.readText())
            (0 until a.length()).map { DownloadEntry.fromJson(a.getJSONObject(it)) }
        }.getOrDefault(emptyList())
    }

    private fun write(context: Context, entries: List<DownloadEntry>) {
        val a = JSONArray()
        entries.forEach { a.put(it.toJson()) }
        File("${indexFile(context)}.tmp").apply { writeText(a.toString()) }.renameTo(indexFile(context))
    }

    @Synchronized
    fun put(context: Context, entry: DownloadEntry) {
        // Drops any entry with the same id and inserts the new one at the front, so the list runs
        // newest first and holds each id at most once.
        val list = all(context).filter { it.id != entry.id }.toMutableList()
        list.add(0, entry)
        write(context, list)
    }

    @Synchronized
    fun remove(context: Context, id: String) {
        val list = all(context)
        list.firstOrNull { it.id == id }?.let { e ->
            e.videoFile?.let { File(dir(context), it).delete() }
            e.audioFile?.let { File(dir(context), it).delete() }
        }
        write(context, list.filter { it.id != id })
    }

    fun has(context: Context, id: String): Boolean = all(context).any { it.id == id }

    fun fileFor(context: Context, name: String): File = File(dir(context), name)

    fun idOf(url: String): String =
        Regex("[?&]v=([A-Za-z0-9_-]{6,})").find(url)?.groupValues?.get(1)
            ?: url.trimEnd('/').substringAfterLast('/').ifBlank { url.hashCode().toString() }
                .replace(Regex("[^A-Za-z0-9_-]"), "")

    /**
     * Uses decimal units, so 1_234_567_890 gives "1.2 GB" and 999 gives "999 B".
     */
    fun humanSize(bytes: Long): String = when {
        bytes >= 1_000_000_000 -> "%.1f GB".format(bytes / 1e9)
        bytes >= 1_000_000 -> "%.0f MB".format(bytes / 1e6)
        bytes >= 1_000 -> "%.0f KB".format(bytes / 1e3)
        else -> "$bytes B"
    }
}
