/*
 * Turns the pages of a lazily created extractor into PlaylistItem batches for a growing list. The
 * first loadMore creates and fetches the extractor and returns its initial page. Later calls
 * follow nextPage until none is left, then set exhausted and return empty lists. The seen set
 * lasts across calls, so each URL is returned at most once. All work runs on the IO dispatcher.
 */
package dev.local.streamlet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem

/** Lazily creates a list extractor and pages through its playlists, skipping URLs already seen. */
class PlaylistListPager(private val create: () -> ListExtractor<out InfoItem>) {

    private var extractor: ListExtractor<out InfoItem>? = null
    private var nextPage: Page? = null
    private val seen = mutableSetOf<String>()
    var exhausted = false
        private set

    suspend fun loadMore(): List<PlaylistItem> = withContext(Dispatchers.IO) {
        if (exhausted) return@withContext emptyList()

        val page = if (extractor == null) {
            val ex = create().also { it.fetchPage(); extractor = it }
            ex.initialPage
        } else {
            val np = nextPage ?: run { exhausted = true; return@withContext emptyList() }
            extractor!!.getPage(np)
        }
        nextPage = page.nextPage
        if (nextPage == null) exhausted = true

        // Non-playlist items are skipped, missing fields become empty strings, and the tallest
        // thumbnail is used.
        page.items.filterIsInstance<PlaylistInfoItem>()
            .map {
                PlaylistItem(
                    name = it.name ?: "",
                    url = it.url ?: "",
                    thumb = it.thumbnails.maxByOrNull { img -> img.height }?.url ?: "",
                    uploader = it.uploaderName ?: "",
                    streamCount = it.streamCount,
                )
            }
            .filter { it.url.isNotBlank() && seen.add(it.url) }
    }
}
