/*
 * Stand-in for NewPipeExtractor (org.schabi.newpipe.extractor), which no registry here serves.
 * Only the members Streamlet calls, written from its callers: every call fetches from the YouTube
 * stand-in (stubs/youtube) at the `streamlet.host` system property and builds the library's
 * items, pages, streams and exceptions from what comes back.
 */
package org.schabi.newpipe.extractor

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import org.schabi.newpipe.extractor.channel.ChannelInfoItem
import org.schabi.newpipe.extractor.comments.CommentsInfoItem
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem
import org.schabi.newpipe.extractor.services.youtube.YoutubeService
import org.schabi.newpipe.extractor.stream.StreamInfoItem

object ServiceList {
    val YouTube = YoutubeService()
}

class Page(val url: String)

/**
 * Keeps only url and height; the library's Image also carries a width and an estimated resolution
 * level.
 */
class Image(val url: String, val height: Int)

enum class MediaFormat { MPEG_4, WEBM, M4A, WEBMA }

abstract class InfoItem(o: JSONObject) {
    val name: String? = o.optString("name")
    val url: String? = o.optString("url")
    val thumbnails: List<Image> = Net.images(o.optJSONArray("thumbnails"))
}

/** A paged listing; [Page.url] is the stand-in path of the page. */
open class ListExtractor<T : InfoItem>(private val path: String) {
    lateinit var initialPage: InfoItemsPage<T>
        private set

    /**
     * Each call fetches again and replaces initialPage, whereas the library's fetchPage returns at
     * once after a page has been fetched.
     */
    fun fetchPage() {
        initialPage = getPage(Page(path))
    }

    @Suppress("UNCHECKED_CAST")
    fun getPage(page: Page): InfoItemsPage<T> {
        val o = Net.obj(page.url)
        val items = Net.objects(o.getJSONArray("items")).map { Net.item(it) as T }
        return InfoItemsPage(items, o.optString("next").takeIf { it.isNotEmpty() }?.let(::Page))
    }

    class InfoItemsPage<T : InfoItem>(val items: List<T>, val nextPage: Page?)
}

internal object Net {
    private val host get() = System.getProperty("streamlet.host") ?: "https://www.youtube.com"

    fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    fun get(path: String): String {
        val c = URL(host + path).openConnection() as HttpURLConnection
        c.connectTimeout = 15_000; c.readTimeout = 15_000
        return when (val code = c.responseCode) {
            200 -> c.inputStream.use { it.readBytes().decodeToString() }
            404 -> throw ContentNotAvailableException("Not found: $path")
            429 -> throw ReCaptchaException("Rate limited", host + path)
            else -> throw IOException("HTTP $code for $path")
        }
    }

    fun obj(path: String) = JSONObject(get(path))

    fun objects(a: JSONArray?): List<JSONObject> = if (a == null) emptyList() else List(a.length()) { a.getJSONObject(it) }

    fun images(a: JSONArray?) = objects(a).map { Image(it.optString("url"), it.optInt("height")) }

    fun item(o: JSONObject): InfoItem = when (o.optString("type")) {
        "channel" -> ChannelInfoItem(o)
        "playlist" -> PlaylistInfoItem(o)
        "comment" -> CommentsInfoItem(o)
        else -> StreamInfoItem(o)
    }
}
