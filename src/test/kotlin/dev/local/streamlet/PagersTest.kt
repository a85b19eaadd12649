/*
 * Tests the pagers and the Repo calls against the server. Pages hands out its lists in order, one
 * per loadMore, and counts as exhausted after the last one. The tests check that MergedPager
 * interleaves sources in groups, can sort newest first and can drop shorts over 60 seconds. They
 * also check that BiasedPager keeps the primary share, and that CommentPager, search, channel tabs
 * and stream loading map the server's data to the app's types.
 */
package dev.local.streamlet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException

class PagersTest : AppTest() {

    private class Pages(vararg val pages: List<VideoItem>) : Pager {
        var n = 0
        /**
         * n counts the pages handed out. Once it reaches the number of lists, loadMore has nothing
         * left, so callers check exhausted first.
         */
        override val exhausted get() = n >= pages.size
        override suspend fun loadMore() = pages[n++]
    }

    /**
     * at is the upload time and sec the duration. path chooses between a watch url and a shorts
     * url.
     */
    private fun v(name: String, at: Long = 0, sec: Long = 30, path: String = "watch?v=") =
        VideoItem(name, "https://www.youtube.com/$path$name", "", "", "", sec, 0, "", "", at)

    @Test
    fun mergedPagerRoundRobinsGroupsSortsNewestFirstAndPrunesLongShorts() = sync {
        val a = Pages(listOf(v("a1"), v("a2")), listOf(v("a3")))
        val b = Pages(listOf(v("b1")))
        val c = Pages(listOf(v("c1"), v("c2")))
        val merged = MergedPager(listOf(a, b, c), groupSize = 2)
        // With groupSize 2, the first load yields a1, b1, a2. The second yields a3 and both of c's
        // items, after which every source is used up.
        assertEquals(listOf("a1", "b1", "a2"), merged.loadMore().map { it.title })
        assertEquals(listOf("a3", "c1", "c2"), merged.loadMore().map { it.title })
        assertTrue(merged.exhausted)
        val sorted = MergedPager(listOf(Pages(listOf(v("old", 1), v("new", 3))), Pages(listOf(v("mid", 2)))), sortNewestFirst = true)
        assertEquals(listOf("new", "mid", "old"), sorted.loadMore().map { it.title })
        val shorts = Pages(listOf(v("s60", sec = 60, path = "shorts/"), v("s61", sec = 61, path = "shorts/"), v("long", sec = 600)))
        // A 60-second short stays and a 61-second short is dropped. The 600-second video is kept
        // because its url is not a shorts url.
        assertEquals(listOf("s60", "long"), MergedPager(listOf(shorts), pruneLongShorts = true).loadMore().map { it.title })
    }

    @Test
    fun biasedPagerKeepsThePrimaryShare() = sync {
        // With a share of 0.7, one load of ten items has seven from the primary and three from the
        // secondary.
        val mixed = BiasedPager(Pages((1..7).map { v("p$it") }), Pages((1..10).map { v("s$it") }), 0.7).loadMore()
        assertEquals(7 to 3, mixed.count { it.title.startsWith("p") } to mixed.count { it.title.startsWith("s") })
        // When the primary is empty, the default share still lets all four secondary items
        // through.
        assertEquals(4, BiasedPager(Pages(emptyList()), Pages((1..4).map { v("s$it") })).loadMore().size)
    }

    @Test
    fun commentsMapToTheAppsNamesAndRepliesPageIn() = sync {
        val pager = CommentPager("https://www.youtube.com/watch?v=nwvid1")
        val first = pager.loadMore()
        val pinned = first[0]
        // The first comment is pinned, with 1500 likes and 2 replies, so it carries a replies
        // page. The second comment has no replies page.
        assertEquals(listOf("Ada", 1500, 2, true), listOf(pinned.author, pinned.likes, pinned.replies, pinned.pinned))
        assertTrue(first[1].hearted && first[1].isHtml && first[1].repliesPage == null)
        val replies = pager.replies(pinned.repliesPage!!)
        assertEquals(listOf("Ben" to true, "Cy" to true), replies.map { it.author to it.isReply })
        // The second load brings three comments and ends the thread.
        assertEquals(3, pager.loadMore().size)
        assertTrue(pager.exhausted)
    }

    @Test
    fun searchChannelTabsAndStreamInfoComeThroughTheReplacement() = sync {
        val search = Repo.searchPager("the")
        val pages = listOf(search.loadMore(), search.loadMore())
        // The first search page holds four items. Every item on both pages contains the query in
        // its title, ignoring case, and has an upload time.
        assertEquals(4, pages[0].size)
        assertTrue(pages[1].isNotEmpty() && pages.flatten().all { "the" in it.title.lowercase() && it.uploadedAtMs > 0 })
        val channel = Repo.channelInfo("https://www.youtube.com/channel/UCnorthwind")
        assertEquals("Northwind Kitchen" to 182000L, channel.name to channel.subscribers)
        assertEquals("Sourdough without the fuss", Repo.channelPager(channel.videosTab!!).loadMore()[0].title)
        assertTrue(Repo.channelShortsPager(channel.id).loadMore().all { "/shorts/" in it.url })
        assertEquals(listOf("Weeknight dinners"), Repo.channelPlaylistsPager(channel.id).loadMore().map { it.name })
        val info = Repo.load("https://www.youtube.com/watch?v=nwvid1")
        assertEquals(listOf("Knife skills in ten minutes", "Northwind Kitchen", "Dicing"),
            listOf(info.name, info.uploaderName, info.streamSegments[1].title))
        // With a cap of 1080, the chosen video-only stream is the 720 one.
        assertTrue(Repo.bestVideoOnly(info, 1080)!!.content.endsWith("/v720.mp4"))
        // A video that doesn't exist fails with ContentNotAvailableException rather than returning
        // an empty result.
        assertTrue(runCatching { Repo.load("https://www.youtube.com/watch?v=missing1") }.exceptionOrNull() is ContentNotAvailableException)
    }
}
