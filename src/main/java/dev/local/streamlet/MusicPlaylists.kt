package dev.local.streamlet

import android.content.Context
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** A user's music playlist; its songs are a [JsonStore] of their own. */
data class MusicPlaylist(val id: String, val name: String) {
    /**
     * Read from that playlist's own file on every call.
     */
    fun items(context: Context): List<SavedVideo> = MusicPlaylists.songs(id).all(context)
}

/** The user's music playlists: names in one JSON file, each playlist's songs in another. */
object MusicPlaylists {

    private fun file(context: Context) = File(context.filesDir, "music_playlists.json")

    /**
     * Each playlist's file is named by its id and holds at most 1000 songs.
     */
    internal fun songs(id: String) = JsonStore("playlist_$id.json", 1000)

    /**
     * A missing or malformed file throws inside runCatching and reads as no playlists.
     */
    fun all(context: Context): List<MusicPlaylist> = runCatching {
        val a = JSONArray(file(context).readText())
        (0 until a.length()).map { a.getJSONObject(it).let { o -> MusicPlaylist(o.optString("id"), o.optString("name")) } }
    }.getOrDefault(emptyList())

    @Synchronized
    fun create(context: Context, name: String): MusicPlaylist {
        // A random id, so two playlists may share a name.
        val playlist = MusicPlaylist(UUID.randomUUID().toString(), name)
        val a = JSONArray()
        (all(context) + playlist).forEach { a.put(JSONObject().put("id", it.id).put("name", it.name)) }
        // Written to a .tmp file and then renamed, so a failed write keeps the old list.
        File("${file(context)}.tmp").apply { writeText(a.toString()) }.renameTo(file(context))
        return playlist
    }

    /** Adds [item] to playlist [id]; false when it is already there. */
    @Synchronized
    fun add(context: Context, id: String, item: VideoItem): Boolean {
        val video = SavedVideo.of(item)
        val store = songs(id)
        // Checked first because put would otherwise move an existing song to the front rather than
        // report it.
        if (store.all(context).any { it.id == video.id }) return false
        store.put(context, video)
        return true
    }
}
