package dev.local.streamlet

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** The SponsorBlock API: the skippable segments of a video. */
object SponsorBlock {

    /** A skippable stretch, in seconds. */
    data class Segment(val start: Double, val end: Double)

    /** The video's skippable segments; empty on any error or when it has none. */
    suspend fun segmentsFor(videoId: String): List<Segment> = withContext(Dispatchers.IO) {
        /**
         * Any failure (network, a status other than 200, bad JSON) yields an empty list.
         */
        runCatching {
            val c = URL(Host.of("https://sponsor.ajay.app") + "/api/skipSegments?videoID=$videoId")
                .openConnection() as HttpURLConnection
            c.connectTimeout = 10_000; c.readTimeout = 10_000
            // Every status but 200, including a 404 for a video with no segments, gives an empty
            // list.
            if (c.responseCode != 200) return@runCatching emptyList<Segment>().also { c.disconnect() }
            val a = JSONArray(c.inputStream.use { it.readBytes().decodeToString() })
            (0 until a.length()).map {
                // Each entry's "segment" is [start, end] in seconds.
                val s = a.getJSONObject(it).getJSONArray("segment")
                Segment(s.getDouble(0), s.getDouble(1))
            }
        }.getOrDefault(emptyList())
    }
}
