/*
 * Tests ChannelActivity and PlaylistActivity against the server. For channels it covers the
 * header, the follow toggle, paging on scroll, each tab's content, what tapping a row starts, and
 * the empty state when no channel url is given. For playlists it covers the header, tapping a row
 * and paging on scroll.
 */
package dev.local.streamlet

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PagesTest : AppTest() {

    @Test
    fun channelPageShowsEachTabAndFollows() {
        val a = start<ChannelActivity>("channelUrl" to "https://www.youtube.com/channel/UCnorthwind", "channelName" to "Northwind")
        val list = a.findViewById<RecyclerView>(R.id.list)
        waitFor("videos") { (list.adapter?.itemCount ?: 0) > 0 }
        // The channel's 182000 subscribers appear as 182.0K, and the follow button reads Follow
        // while the channel is not followed.
        assertTrue(texts(a.window.decorView).startsWith("Northwind Kitchen|182.0K subscribers|Follow|"))
        a.findViewById<View>(R.id.followButton).performClick()
        assertEquals("UCnorthwind", Subscriptions.all(a).single().id)
        // A second tap unfollows the channel, leaving no subscriptions.
        a.findViewById<View>(R.id.followButton).performClick()
        assertTrue(Subscriptions.all(a).isEmpty())
        val tabs = a.findViewById<ChipGroup>(R.id.channelTabs)
        fun tab(i: Int, what: String, ok: () -> Boolean) { tabs.getChildAt(i).performClick(); waitFor(what, ok) }
        // Scrolling down loads the next page, which brings the videos to six.
        list.scrollBy(0, 3000)
        waitFor("more videos") { list.adapter!!.itemCount == 6 }
        // The test leaves for shorts and returns to videos before shorts finish loading. The
        // progress bar must then hide and the six videos must stay.
        tabs.getChildAt(1).performClick()
        tab(0, "shorts left unfinished") { a.findViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals(6, list.adapter!!.itemCount)
        tab(1, "shorts") { texts(list).contains("Northwind Kitchen in 45 seconds") }
        // Posts use CommunityAdapter, and waiting for a laid-out row lets the next line reach that
        // row's video view.
        tab(2, "posts") { list.adapter is CommunityAdapter && list.adapter!!.itemCount == 4 && list.childCount > 0 }
        list.getChildAt(0).findViewById<View>(R.id.video).performClick()
        assertEquals("https://www.youtube.com/watch?v=nwvid4", started().getStringExtra("url"))
        tab(3, "playlists") { texts(list).contains("Weeknight dinners") }
        list.getChildAt(0).performClick()
        assertEquals(PlaylistActivity::class.java.name, started().component!!.className)
        tab(4, "about") { a.findViewById<TextView>(R.id.aboutText).text == "Home cooking, one pan at a time." }
        // Started with no extras, the page shows the empty-state message instead.
        val none = start<ChannelActivity>()
        assertEquals("No channel link for this video.", none.findViewById<TextView>(R.id.emptyState).text)
    }

    @Test
    fun playlistPageShowsItsHeaderAndPagesOnScroll() {
        val a = start<PlaylistActivity>("url" to "https://www.youtube.com/playlist?list=PLweeknight")
        val list = a.findViewById<RecyclerView>(R.id.list)
        // The wait needs both the first four items and the header line giving the owner and the
        // video count.
        waitFor("first page") { list.adapter!!.itemCount == 4 && texts(a.window.decorView).contains("Northwind Kitchen  •  6 videos") }
        assertTrue(texts(a.window.decorView).startsWith("Weeknight dinners|"))
        list.getChildAt(0).performClick()
        assertEquals("https://www.youtube.com/watch?v=nwvid2", started().getStringExtra("url"))
        // A 400-pixel scroll loads the next page, taking the list from four items to six.
        list.scrollBy(0, 400)
        waitFor("second page") { list.adapter!!.itemCount == 6 }
    }
}
