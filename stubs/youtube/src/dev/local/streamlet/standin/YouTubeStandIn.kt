/*
 * Stand-in for YouTube, the YouTube Data API, YouTube's Atom feeds and the SponsorBlock API, none
 * of which can be reached here. One small server on the JDK's com.sun.net.httpserver, answering
 * from the data folder beside it (stubs/youtube/data): the NewPipe replacement's requests
 * (stubs/newpipe), media byte ranges, feeds, the Data API with its bearer token, SponsorBlock
 * segments and community posts. Run alone: see the README.
 */
package dev.local.streamlet.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.OffsetDateTime
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class YouTubeStandIn(private val dir: File = File("stubs/youtube/data")) {
    private val db = JSONObject(File(dir, "youtube.json").readText())
    private val channels = objs(db.getJSONArray("channels")).associateBy { it.getString("id") }
    private val videos = objs(db.getJSONArray("videos")).associateBy { it.getString("id") }
    private val playlists = objs(db.getJSONArray("playlists")).associateBy { it.getString("id") }
    private lateinit var server: HttpServer
    lateinit var base: String
        private set

    fun start(port: Int = 0): YouTubeStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        server.executor = Executors.newFixedThreadPool(8)
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        return this
    }

    private fun handle(ex: HttpExchange) {
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val path = ex.requestURI.path
        try {
            when {
                path.startsWith("/media/") -> media(ex, File(dir, "media/" + path.substringAfterLast('/')))
                path.startsWith("/img/") -> media(ex, File(dir, "media/" + path.split('/')[2] + ".png"))
                path == "/feeds/videos.xml" -> send(ex, 200, feed(channel(q["channel_id"])), "application/atom+xml")
                path.startsWith("/youtube/v3/") -> dataApi(ex, path.substringAfterLast('/'), q)
                // Each segment here carries only segment and category, always sponsor, and any
                // categories parameter is ignored. SponsorBlock's own answer also gives each
                // segment a UUID and action type, and filters by the requested categories.
                path == "/api/skipSegments" -> videos[q["videoID"]]?.optJSONArray("sponsor")
                    ?.let { s -> send(ex, 200, JSONArray(objs(s).map { JSONObject().put("segment", it.getJSONArray("segment")).put("category", "sponsor") }).toString()) }
                    ?: send(ex, 404, "Not Found")
                // YouTube's InnerTube browse endpoint takes a POST with a JSON body. Here browseId
                // and continuation come from the query string, continuation is a bare page number,
                // and the answer is a flat posts list rather than YouTube's nested renderers.
                path == "/youtubei/v1/browse" -> send(ex, 200, community(channel(q["browseId"]), q["continuation"]?.toInt() ?: 0).toString())
                else -> send(ex, 200, extractor(path.removePrefix("/np/"), q, ex.requestURI.rawQuery.orEmpty()).toString())
            }
        } catch (e: NoSuchElementException) {
            send(ex, 404, JSONObject().put("error", e.message).toString())
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Serves a media file, honouring `Range: bytes=a-b` with 206 and Content-Range, 416 past the end. */
    private fun media(ex: HttpExchange, f: File) {
        if (!f.isFile) return send(ex, 404, "Not Found", "text/plain")
        val bytes = f.readBytes()
        val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split('-')
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        if (range == null) return ex.sendResponseHeaders(200, bytes.size.toLong()).also { ex.responseBody.write(bytes) }
        val from = range[0].toLong()
        if (from >= bytes.size) {
            ex.responseHeaders.add("Content-Range", "bytes */${bytes.size}")
            return send(ex, 416, "", "text/plain")
        }
        val to = minOf(range.getOrNull(1)?.toLongOrNull() ?: Long.MAX_VALUE, bytes.size - 1L)
        ex.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
        ex.responseHeaders.add("Content-Type", "application/octet-stream")
        ex.sendResponseHeaders(206, to - from + 1)
        ex.responseBody.write(bytes, from.toInt(), (to - from + 1).toInt())
    }

    // --- What the NewPipe replacement asks for -------------------------------------------

    private fun extractor(kind: String, q: Map<String, String>, rawQuery: String): Any = when (kind) {
        "suggest" -> JSONArray(suggestions(q.getValue("q")))
        "search" -> page(search(q.getValue("q").lowercase(), q["filter"]), q, "search", rawQuery)
        "kiosk" -> page(db.getJSONObject("kiosks").optJSONArray(q["id"])?.let { ids -> List(ids.length()) { streamItem(video(ids.getString(it))) } }
            ?: throw NoSuchElementException("kiosk ${q["id"]}"), q, kind, rawQuery)
        "channel" -> channel(idIn(q.getValue("url"), "/channel/")).let { c ->
            JSONObject().put("id", c["id"]).put("url", channelUrl(c)).put("name", c["name"]).put("description", c["description"])
                .put("subscriberCount", c["subscribers"]).put("avatars", image(c, "avatar")).put("banners", image(c, "banner"))
                .put("tabs", JSONArray(listOf("videos", "shorts", "playlists")))
        }
        "tab" -> channel(q["id"]).let { c ->
            page(if (q["tab"] == "playlists") playlists.values.filter { it["channel"] == c["id"] }.map { playlistItem(it) }
                else uploads(c, if (q["tab"] == "shorts") "short" else "video").map { streamItem(it) }, q, kind, rawQuery)
        }
        "playlist" -> playlist(q.getValue("url")).let { p ->
            page(ids(p, "videos").map { streamItem(video(it)) }, q, kind, rawQuery).put("name", p["name"])
                .put("uploaderName", channel(p.getString("channel"))["name"]).put("streamCount", p.getJSONArray("videos").length())
                .put("thumbnails", image(video(p.getJSONArray("videos").getString(0)), "thumb"))
        }
        "stream" -> streamInfo(video(idIn(q.getValue("url"), "v=", "/shorts/")))
        "comments" -> page(objs(video(idIn(q.getValue("url"), "v=", "/shorts/")).optJSONArray("comments")).withIndex()
            .map { (i, c) -> comment(c, "/np/replies?v=${idIn(q.getValue("url"), "v=", "/shorts/")}&c=$i") }, q, kind, rawQuery)
        "replies" -> page(objs(objs(video(q["v"]).optJSONArray("comments"))[q.getValue("c").toInt()].optJSONArray("replies"))
            .map { comment(it, null) }, q, kind, rawQuery)
        else -> throw NoSuchElementException(kind)
    }

    private fun search(q: String, filter: String?): List<JSONObject> = when (filter) {
        "channels" -> channels.values.filter { q in it.getString("name").lowercase() }.map { c ->
            JSONObject().put("type", "channel").put("name", c["name"]).put("url", channelUrl(c)).put("thumbnails", image(c, "avatar"))
                .put("subscriberCount", c["subscribers"]).put("description", c["description"])
                .put("streamCount", videos.values.count { it["channel"] == c["id"] })
        }
        "playlists" -> playlists.values.filter { q in it.getString("name").lowercase() }.map { playlistItem(it) }
        "music_songs" -> videos.values.filter { it.optBoolean("music") && (q in it.getString("title").lowercase() || q in channel(it.getString("channel")).getString("name").lowercase()) }
            .map { streamItem(it) }
        else -> videos.values.filter { it.optString("kind", "video") == "video" && q in it.getString("title").lowercase() }.map { streamItem(it) }
    }

    private fun suggestions(q: String): List<String> = (videos.values.map { it.getString("title") } + channels.values.map { it.getString("name") })
        .filter { t -> t.lowercase().split(' ').any { it.startsWith(q.lowercase()) } }.distinct().sorted().take(8)

    /** One page of [items], [PAGE] at a time, `next` naming the path of the following page. */
    private fun page(items: List<JSONObject>, q: Map<String, String>, kind: String, rawQuery: String): JSONObject {
        val n = q["page"]?.toInt() ?: 0
        val rest = rawQuery.split('&').filter { !it.startsWith("page=") }.joinToString("&")
        return JSONObject().put("items", JSONArray(items.drop(n * PAGE).take(PAGE)))
            .put("next", if (items.size > (n + 1) * PAGE) "/np/$kind?$rest&page=${n + 1}" else "")
    }

    private fun streamInfo(v: JSONObject): JSONObject {
        val c = channel(v.getString("channel"))
        val media = db.getJSONObject("media").getJSONObject(v.optString("media", "standard"))
        fun streams(key: String) = JSONArray(objs(media.optJSONArray(key)).map { s -> JSONObject(s.toString()).put("url", "$base/media/" + s.getString("file")) })
        return streamItem(v).put("id", v["id"]).put("uploaderAvatars", image(c, "avatar")).put("likeCount", v.optLong("likes", -1))
            .put("description", v.optString("description")).put("segments", v.optJSONArray("chapters") ?: JSONArray())
            .put("subtitles", JSONArray(objs(v.optJSONArray("subtitles")).map { s -> JSONObject(s.toString()).put("url", "$base/media/" + s.getString("file")) }))
            .put("related", JSONArray(related(v).map { streamItem(it) }))
            .put("videoStreams", streams("muxed")).put("videoOnlyStreams", streams("video")).put("audioStreams", streams("audio"))
    }

    /** The channel's other uploads first, then the rest, newest first. */
    private fun related(v: JSONObject) = videos.values.filter { it["id"] != v["id"] && it.optString("kind", "video") == "video" }
        .sortedWith(compareBy<JSONObject> { it["channel"] != v["channel"] }.thenByDescending { it.getString("published") }).take(6)

    private fun streamItem(v: JSONObject): JSONObject {
        val c = channel(v.getString("channel"))
        val id = v.getString("id")
        val url = if (v.optString("kind") == "short") "https://www.youtube.com/shorts/$id" else "https://www.youtube.com/watch?v=$id"
        return JSONObject().put("type", "stream").put("name", v["title"]).put("url", url).put("thumbnails", image(v, "thumb"))
            .put("uploaderName", c["name"]).put("uploaderUrl", channelUrl(c)).put("uploaderAvatars", image(c, "avatar"))
            .put("duration", v.getLong("seconds")).put("viewCount", v.optLong("views", -1))
            .put("uploadDate", v["published"]).put("textualUploadDate", ago(v.getString("published")))
    }

    private fun playlistItem(p: JSONObject) = JSONObject().put("type", "playlist").put("name", p["name"])
        .put("url", "https://www.youtube.com/playlist?list=" + p["id"]).put("uploaderName", channel(p.getString("channel"))["name"])
        .put("streamCount", p.getJSONArray("videos").length()).put("thumbnails", image(video(p.getJSONArray("videos").getString(0)), "thumb"))

    private fun comment(c: JSONObject, replies: String?) = JSONObject().put("type", "comment").put("uploaderName", c["author"])
        .put("text", c["text"]).put("html", c.optBoolean("html")).put("likeCount", c.optInt("likes")).put("pinned", c.optBoolean("pinned")).put("hearted", c.optBoolean("hearted"))
        .put("textualUploadDate", ago(c.getString("published"))).put("replyCount", c.optJSONArray("replies")?.length() ?: 0)
        .put("replies", if (c.has("replies")) replies else null)

    // --- Feeds, Data API, community posts ---------------------------------------------

    private fun feed(c: JSONObject): String = buildString {
        append("<?xml version=\"1.0\"?><feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns=\"http://www.w3.org/2005/Atom\">")
        append("<title>${esc(c.getString("name"))}</title><author><name>${esc(c.getString("name"))}</name></author>")
        // Every upload of kind video goes in, newest first, with only id, title and published.
        // YouTube's feed stops at the latest 15 entries and adds links, authors and media details.
        for (v in uploads(c, "video")) append("<entry><yt:videoId>${v["id"]}</yt:videoId><title>${esc(v.getString("title"))}</title><published>${v["published"]}</published></entry>")
        append("</feed>")
    }

    private fun dataApi(ex: HttpExchange, kind: String, q: Map<String, String>) {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val account = objs(db.getJSONArray("accounts")).firstOrNull { it["token"] == token }
            ?: return send(ex, 401, JSONObject().put("error", JSONObject().put("code", 401).put("message", "Invalid Credentials")).toString())
        val own = account.optString("channel").takeIf { it.isNotEmpty() }?.let { channel(it) }
        // Only the last path segment counts: channels returns the caller's own channel, and any
        // other name under /youtube/v3/ answers as a subscriptions list.
        if (kind == "channels") {
            val items = listOfNotNull(own?.let { JSONObject().put("id", it["id"]).put("snippet", JSONObject().put("title", it["name"]).put("thumbnails", JSONObject().put("high", image(it, "avatar").getJSONObject(0)))) })
            return send(ex, 200, JSONObject().put("items", JSONArray(items)).toString())
        }
        if (own == null) return send(ex, 403, JSONObject().put("error", JSONObject().put("message", "The user has no YouTube channel.")
            .put("errors", JSONArray().put(JSONObject().put("reason", "youtubeSignupRequired")))).toString())
        val subs = ids(account, "subscriptions").map { channel(it) }
        val n = q["pageToken"]?.toInt() ?: 0
        // maxResults defaults to 5 as in the Data API but is capped at PAGE, so a request for 50,
        // which the API accepts, still gets 4 a page. pageToken is a bare page number, not the
        // API's opaque token.
        val size = minOf(q["maxResults"]?.toInt() ?: 5, PAGE)
        val items = subs.drop(n * size).take(size).map { c ->
            JSONObject().put("snippet", JSONObject().put("title", c["name"]).put("resourceId", JSONObject().put("channelId", c["id"]))
                .put("thumbnails", JSONObject().put("high", image(c, "avatar").getJSONObject(0))))
        }
        // After the last page nextPageToken is an empty string, where the Data API leaves the
        // field out.
        send(ex, 200, JSONObject().put("items", JSONArray(items)).put("nextPageToken", if (subs.size > (n + 1) * size) "${n + 1}" else "").toString())
    }

    private fun community(c: JSONObject, n: Int): JSONObject {
        val posts = objs(db.getJSONArray("posts")).filter { it["channel"] == c["id"] }.map { p ->
            JSONObject().put("author", c["name"]).put("text", p["text"]).put("published", ago(p.getString("published"))).put("likes", p.optLong("likes"))
                .put("video", p.optString("video").takeIf { it.isNotEmpty() }?.let { video(it) }?.let { v ->
                    JSONObject().put("id", v["id"]).put("title", v["title"]).put("thumb", image(v, "thumb").getJSONObject(0).getString("url"))
                })
        }
        return JSONObject().put("posts", JSONArray(posts.drop(n * PAGE).take(PAGE))).put("continuation", if (posts.size > (n + 1) * PAGE) "${n + 1}" else "")
    }

    // --- Data helpers -------------------------------------------------------------------

    private fun video(id: String?) = videos[id] ?: throw NoSuchElementException("video $id")
    private fun channel(id: String?) = channels[id] ?: throw NoSuchElementException("channel $id")
    private fun playlist(url: String) = playlists[idIn(url, "list=")] ?: throw NoSuchElementException("playlist $url")
    private fun uploads(c: JSONObject, kind: String) = videos.values.filter { it["channel"] == c["id"] && it.optString("kind", "video") == kind }
        .sortedByDescending { it.getString("published") }
    private fun channelUrl(c: JSONObject) = "https://www.youtube.com/channel/" + c["id"]
    /**
     * One image per object at a fixed height of 360, where YouTube serves thumbnails and avatars
     * in several sizes.
     */
    private fun image(o: JSONObject, kind: String) = JSONArray().put(JSONObject().put("url", "$base/img/$kind/${o["id"]}.png").put("height", 360))
    private fun ids(o: JSONObject, key: String) = o.getJSONArray(key).let { a -> List(a.length()) { a.getString(it) } }
    private fun idIn(url: String, vararg marks: String) = marks.firstNotNullOfOrNull { m -> url.substringAfter(m, "").takeIf { it.isNotEmpty() } }
        ?.substringBefore('&')?.substringBefore('/') ?: throw NoSuchElementException(url)
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    private fun ago(iso: String): String {
        val d = Duration.between(OffsetDateTime.parse(iso), OffsetDateTime.now())
        // Only days, hours or just now, so a date 40 days back gives 40 days ago where YouTube
        // would say 1 month ago.
        return when { d.toDays() > 0 -> "${d.toDays()} days ago"; d.toHours() > 0 -> "${d.toHours()} hours ago"; else -> "just now" }
    }

    companion object {
        /**
         * Every list here pages four items at a time, far fewer than a YouTube page holds, so
         * paging begins after the fourth result.
         */
        const val PAGE = 4

        private fun objs(a: JSONArray?): List<JSONObject> = if (a == null) emptyList() else List(a.length()) { a.getJSONObject(it) }

        @JvmStatic
        fun main(args: Array<String>) {
            val s = YouTubeStandIn().start(args.firstOrNull()?.toInt() ?: 8080)
            println("YouTube stand-in on ${s.base}  (run the app with -Dstreamlet.host=${s.base})")
        }
    }
}
