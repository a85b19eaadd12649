/*
 * Describes one finished download and converts it to and from a JSONObject, so a list of entries
 * can be stored as JSON and read back.
 */
package dev.local.streamlet

import org.json.JSONObject

/** One finished download: its files in [Downloads.dir], either of which may be absent. */
data class DownloadEntry(
    val id: String,
    val url: String,
    val title: String,
    val uploader: String,
    val videoFile: String?,
    val audioFile: String?,
    val quality: String,
    val bytes: Long,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id); put("url", url); put("title", title); put("uploader", uploader)
        // JSONObject.put with a null value removes the key, so a file that is absent leaves no key
        // at all.
        put("videoFile", videoFile); put("audioFile", audioFile)
        put("quality", quality); put("bytes", bytes)
    }

    companion object {
        fun fromJson(o: JSONObject) = DownloadEntry(
            id = o.optString("id"), url = o.optString("url"), title = o.optString("title"),
            uploader = o.optString("uploader"),
            videoFile = o.optString("videoFile").ifEmpty { null },
            audioFile = o.optString("audioFile").ifEmpty { null },
            quality = o.optString("quality"), bytes = o.optLong("bytes"),
        )
    }
}
