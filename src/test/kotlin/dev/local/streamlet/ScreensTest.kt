package dev.local.streamlet

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ScreensTest : AppTest() {

    private fun follow(vararg ids: String) = ids.forEach { Subscriptions.add(app, SavedChannel(it, "https://www.youtube.com/channel/$it", it, "", 0)) }

    private fun list(a: android.app.Activity) = a.findViewById<RecyclerView>(R.id.list)

    /**
     * Waits for at least one row, then tests the joined row texts.
     */
    private fun loaded(a: android.app.Activity, what: String, ok: (String) -> Boolean = { true }) =
        waitFor(what) { list(a).childCount > 0 && ok(texts(list(a))) }

    @Test
    fun homeStartsOnTheKiosksThenEachChipChangesTheFeedAndScrollingLoadsMore() {
        val a = start<MainActivity>()
        loaded(a, "home")
        assertEquals(View.GONE, a.findViewById<View>(R.id.splash).visibility)
        val count = list(a).adapter!!.itemCount
        list(a).scrollBy(0, 3000)
        waitFor("more") { list(a).adapter!!.itemCount > count }
        a.findViewById<ChipGroup>(R.id.feedChips).getChildAt(1).performClick()
        // Each row's texts start with the duration, then the title.
        loaded(a, "gaming") { it.startsWith("4:02|Mario 64 speedrun explained|") }
        a.findViewById<BottomNavigationView>(R.id.nav).selectedItemId = R.id.nav_library
        assertEquals(LibraryActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun subscriptionsFeedShowsFollowedUploadsNewestFirst() {
        // With no followed channels the feed shows a prompt instead of loading.
        val empty = start<MainActivity>(BottomNav.EXTRA_FEED to BottomNav.FEED_SUBS)
        assertEquals("Follow channels to see their uploads here.", empty.findViewById<TextView>(R.id.emptyState).text)
        follow("UCnorthwind", "UCcinereel")
        val a = start<MainActivity>(BottomNav.EXTRA_FEED to BottomNav.FEED_SUBS)
        // Each row gives three texts, so after splitting on '|', index 1 is the first title and
        // index 4 the second, newest first.
        loaded(a, "uploads") { it.split('|').slice(listOf(1, 4)) == listOf("Sound design in silence", "Trailer breakdown: Horizon") }
    }

    @Test
    fun searchSuggestsThenShowsVideosChannelsAndPlaylists() {
        val a = start<MainActivity>()
        val search = a.findViewById<AutoCompleteTextView>(R.id.search)
        search.setText("tide")
        waitFor("suggestions") { (search.adapter?.count ?: 0) == 4 && search.adapter.getItem(3) == "What lives in a tidepool" }
        search.setText("tidepool")
        // The search IME action is what submits the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        loaded(a, "videos") { it.contains("What lives in a tidepool") }
        val kinds = a.findViewById<ChipGroup>(R.id.searchKinds)
        // Chip 1 lists channels and opens ChannelActivity; chip 2 lists playlists and opens
        // PlaylistActivity.
        for ((i, name, screen) in listOf(Triple(1, "Tidepool Science", ChannelActivity::class.java), Triple(2, "Tidepool favourites", PlaylistActivity::class.java))) {
            kinds.getChildAt(i).performClick()
            loaded(a, name) { it.startsWith("$name|") }
            list(a).getChildAt(0).performClick()
            assertEquals(screen.name, started().component!!.className)
        }
    }

    @Test
    fun shortsShowsFollowedChannelsShortsUnderAMinute() {
        assertEquals("Follow channels to see their Shorts here.", start<ShortsActivity>().findViewById<TextView>(R.id.emptyState).text)
        follow("UCnorthwind", "UCtidepool")
        val a = start<ShortsActivity>()
        loaded(a, "shorts") { it.contains("Northwind Kitchen in 45 seconds") }
        // A short longer than a minute is left out.
        assertFalse(texts(list(a)).contains("long short"))
    }

    @Test
    fun musicShowsTheMixSearchesSongsListsLikedAndPlaylistsAndPlaysInMusicMode() {
        val song = sync { Repo.searchMusicPager("tuba").loadMore() }.single()
        Liked.toggle(app, song)
        MusicPlaylists.add(app, MusicPlaylists.create(app, "Brass").id, song)
        val a = start<MusicActivity>()
        loaded(a, "home")
        val search = a.findViewById<EditText>(R.id.search)
        search.setText("trumpet"); search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        loaded(a, "songs") { it.startsWith("4:33|Trumpet sunrise|") }
        val sections = a.findViewById<ChipGroup>(R.id.sections)
        // Sections 1 and 2 both list the song that was liked and added to the playlist.
        for (i in 1..2) { sections.getChildAt(i).performClick(); loaded(a, "section $i") { it.contains("|Tuba groove session|") } }
        assertEquals("Brass", (sections.getChildAt(2) as TextView).text)
        list(a).getChildAt(0).performClick()
        // Rows on the music screen start the player in music mode.
        assertTrue(started().getBooleanExtra("musicMode", false))
    }
}
