/*
 * Fetches comments for one video URL page by page on the IO dispatcher and maps each extractor
 * item to a CommentItem. The first loadMore creates and fetches the extractor and returns its
 * initial page; later calls follow the stored nextPage cursor until it is null, which sets
 * exhausted. replies reuses that extractor, so it yields an empty list before the first loadMore.
 */
package dev.local.streamlet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.comments.CommentsExtractor
import org.schabi.newpipe.extractor.comments.CommentsInfoItem
import org.schabi.newpipe.extractor.stream.Description

/**
 * Walks YouTube comments one page at a time. Replies are resolved lazily through the page
 * cursor NewPipeExtractor hands back on the item.
 */
class CommentPager(private val videoUrl: String) {

    /**
     * Set once by the first loadMore and shared by later page and reply fetches.
     */
    private var extractor: CommentsExtractor? = null
    private var nextPage: Page? = null
    var exhausted = false
        private set

    suspend fun loadMore(): List<CommentItem> = withContext(Dispatchers.IO) {
        if (exhausted) return@withContext emptyList()

        val current = extractor
        val page = if (current == null) {
            val e = ServiceList.YouTube.getCommentsExtractor(videoUrl)
            e.fetchPage()
            extractor = e
            e.initialPage
        } else {
            val p = nextPage ?: run { exhausted = true; return@withContext emptyList() }
            current.getPage(p)
        }

        nextPage = page.nextPage
        // From here on loadMore returns an empty list without any network call.
        if (nextPage == null) exhausted = true
        page.items.map { it.toItem() }
    }

    suspend fun replies(page: Page): List<CommentItem> = withContext(Dispatchers.IO) {
        val e = extractor ?: return@withContext emptyList()
        e.getPage(page).items.map { it.toItem(asReply = true) }
    }

    /**
     * asReply is only set by replies, which marks items fetched from a reply cursor.
     */
    private fun CommentsInfoItem.toItem(asReply: Boolean = false) = CommentItem(
        author = uploaderName ?: "",
        // pick the biggest avatar so it stays sharp
        avatar = uploaderAvatars.maxByOrNull { it.height }?.url.orEmpty(),
        text = commentText.content ?: "",
        isHtml = commentText.type == Description.Type.HTML,
        likes = likeCount,
        replies = replyCount,
        date = textualUploadDate ?: "",
        pinned = isPinned,
        hearted = isHeartedByUploader,
        repliesPage = replies,
        isReply = asReply,
    )
}
