/*
 * Holds a saved video's display data and last playback position, and converts it to and from a
 * JSONObject for storage. It can also turn it back into a VideoItem. of() builds one from a
 * VideoItem, while fromJson reads back exactly the keys that toJson writes.
 */
package dev.local.streamlet

import org.json.JSONObject

/** A saved video plus the last watched position. */
data class SavedVideo(
    val id: String,
    val url: String,
    val title: String,
    val uploader: String,
    val uploaderUrl: String,
    val thumb: String,
    val avatar: String,
    val durationSec: Long,
    val positionMs: Long,
    val savedAt: Long,
) {
    /**
     * Key names must match those read in fromJson, or the fields load back as empty or zero.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id); put("url", url); put("title", title)
        put("uploader", uploader); put("uploaderUrl", uploaderUrl)
        put("thumb", thumb); put("avatar", avatar)
        put("durationSec", durationSec); put("positionMs", positionMs)
        put("savedAt", savedAt)
    }

    /**
     * The VideoItem arguments are positional, so their order matters. The -1L and "" fill
     * VideoItem fields that SavedVideo does not keep.
     */
    fun toVideoItem(): VideoItem = VideoItem(
        title, url, thumb, uploader,
        avatar, durationSec, -1L,
        "", uploaderUrl,
    )

    companion object {
        // optString and optLong return "" and 0 for missing keys, so an incomplete record still
        // loads without throwing.
        fun fromJson(o: JSONObject) = SavedVideo(
            id = o.optString("id"), url = o.optString("url"), title = o.optString("title"),
            uploader = o.optString("uploader"), uploaderUrl = o.optString("uploaderUrl"),
            thumb = o.optString("thumb"), avatar = o.optString("avatar"),
            durationSec = o.optLong("durationSec"), positionMs = o.optLong("positionMs"),
            savedAt = o.optLong("savedAt"),
        )

        // The id is derived from the URL through Downloads.idOf. savedAt is the wall-clock time of
        // this call, and positionMs defaults to 0.
        fun of(item: VideoItem, positionMs: Long = 0L) = SavedVideo(
            id = Downloads.idOf(item.url), url = item.url, title = item.title,
            uploader = item.uploader, uploaderUrl = item.uploaderUrl,
            thumb = item.thumb, avatar = item.avatar, durationSec = item.durationSec,
            positionMs = positionMs, savedAt = System.currentTimeMillis(),
        )
    }
}
