/*
 * Fetches YouTube playlist data on demand: videosPager builds a pager over a playlist's videos,
 * and header loads the playlist's summary on the IO dispatcher.
 */
package dev.local.streamlet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.playlist.PlaylistInfo

object PlaylistRepo {

    /** Pager over a playlist's videos. */
    fun videosPager(playlistUrl: String): Pager =
        ExtractorPager { ServiceList.YouTube.getPlaylistExtractor(playlistUrl) }

    suspend fun header(playlistUrl: String): PlaylistHeader = withContext(Dispatchers.IO) {
        val info = PlaylistInfo.getInfo(ServiceList.YouTube, playlistUrl)
        // A null name or uploader becomes an empty string, and the tallest thumbnail's URL is
        // kept, or an empty string if there are none.
        PlaylistHeader(
            name = info.name ?: "",
            uploader = info.uploaderName ?: "",
            thumb = info.thumbnails.maxByOrNull { it.height }?.url ?: "",
            streamCount = info.streamCount,
        )
    }
}
