package dev.local.streamlet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.stream.StreamInfoItem

/**
 * Adapts NewPipeExtractor's own pagination contract (initial Page + nextPage)
 * into the app's growable-feed interface.
 */
class ExtractorPager(private val create: () -> ListExtractor<out InfoItem>) : Pager {

    private var extractor: ListExtractor<out InfoItem>? = null
    private var nextPage: Page? = null
    private val seen = LinkedHashSet<String>()
    override var exhausted = false
        private set

    override suspend fun loadMore(): List<VideoItem> = withContext(Dispatchers.IO) {
        if (exhausted) return@withContext emptyList()
        val ext = extractor
        val page: InfoItemsPage<out InfoItem> = if (ext == null) {
            // The first call builds the extractor, and fetchPage() loads the initial page before
            // it is read.
            val created = create()
            created.fetchPage()
            extractor = created
            created.initialPage
        } else {
            // nextPage == null on a later call means the extractor told us
            // there's no more — nothing to fetch.
            val np = nextPage ?: run {
                exhausted = true
                return@withContext emptyList()
            }
            ext.getPage(np)
        }
        nextPage = page.nextPage
        // A null nextPage ends paging; later calls return empty without another request.
        if (nextPage == null) exhausted = true

        // Non-stream items and repeated or blank URLs are dropped, so a page can come back empty
        // while exhausted is still false.
        page.items
            .filterIsInstance<StreamInfoItem>()
            .map { Repo.itemOf(it) }
            .filter { it.url.isNotBlank() && seen.add(it.url) }   // dedupe across pages
    }
}
