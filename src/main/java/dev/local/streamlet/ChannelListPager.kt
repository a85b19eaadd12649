/*
 * Pages through a lazily built extractor on the IO dispatcher, turning channel entries into
 * ChannelListItem rows. The first loadMore fetches the initial page, and later calls fetch the
 * stored next page until none remains. After that, exhausted is set and calls return an empty
 * list.
 */
package dev.local.streamlet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.channel.ChannelInfoItem

/**
 * Lazy pager for NewPipe [ListExtractor]s that may reference [ChannelInfoItem]s.
 * Items without a URL or already seen are skipped.
 */
class ChannelListPager(
    private val create: () -> ListExtractor<out InfoItem>,
) {
    private var extractor: ListExtractor<out InfoItem>? = null
    private var nextPage: Page? = null
    /**
     * URLs already returned; add yields false for a repeat, so duplicates across pages are
     * dropped.
     */
    private val seen = LinkedHashSet<String>()
    var exhausted: Boolean = false
        private set

    suspend fun loadMore(): List<ChannelListItem> = withContext(Dispatchers.IO) {
        if (exhausted) return@withContext emptyList()

        val extr = extractor
        val page = if (extr == null) {
            val ex = create()
            ex.fetchPage()
            // Stored only after fetchPage succeeds, so a failed first load is retried from create
            // on the next call.
            extractor = ex
            ex.initialPage
        } else {
            val np = nextPage ?: run { exhausted = true; return@withContext emptyList() }
            extr.getPage(np)
        }

        nextPage = page.nextPage
        if (nextPage == null) exhausted = true

        page.items
            .filterIsInstance<ChannelInfoItem>()
            .map { c ->
                val best = c.thumbnails.maxByOrNull { it.height }
                // The avatar is the tallest thumbnail's URL, or empty when there are none.
                ChannelListItem(
                    name = c.name ?: "",
                    url = c.url ?: "",
                    avatar = best?.url.orEmpty(),
                    subscribers = c.subscriberCount,
                    videoCount = c.streamCount,
                    description = c.description ?: "",
                )
            }
            .filter { it.url.isNotBlank() && seen.add(it.url) }
    }
}
