package dev.local.streamlet

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** A channel's community post, with the video it links to, if any. */
data class CommunityPost(
    val author: String,
    val text: String,
    val published: String,
    val likes: Long,
    val videoId: String?,
    val videoTitle: String,
    val videoThumb: String?,
)

/** Pages through a channel's community posts, following YouTube's continuation token. */
class CommunityPager(private val channelId: String) {

    /**
     * Null before the first page; after each page it holds the token for the next one.
     */
    private var continuation: String? = null
    var exhausted = false
        private set

    /**
     * Runs on the IO dispatcher. Once exhausted it returns an empty list without a request; any
     * status but 200 throws an IOException.
     */
    suspend fun loadMore(): List<CommunityPost> = withContext(Dispatchers.IO) {
        if (exhausted) return@withContext emptyList()
        val url = Host.of("https://www.youtube.com") + "/youtubei/v1/browse?browseId=$channelId&params=community" +
            (continuation?.let { "&continuation=" + URLEncoder.encode(it, "UTF-8") } ?: "")
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = 15_000; c.readTimeout = 15_000
        if (c.responseCode != 200) throw java.io.IOException("HTTP ${c.responseCode} loading posts").also { c.disconnect() }
        val o = JSONObject(c.inputStream.use { it.readBytes().decodeToString() })
        // optString gives "" when the key is absent, and ifEmpty turns that into null, so a page
        // without a token ends the paging.
        continuation = o.optString("continuation").ifEmpty { null }
        if (continuation == null) exhausted = true
        val posts = o.getJSONArray("posts")
        (0 until posts.length()).map {
            val p = posts.getJSONObject(it)
            // A post without a "video" object yields a null id and thumb and an empty title.
            val v = p.optJSONObject("video")
            CommunityPost(
                p.optString("author"), p.optString("text"), p.optString("published"), p.optLong("likes"),
                v?.optString("id"), v?.optString("title").orEmpty(), v?.optString("thumb"),
            )
        }
    }
}
