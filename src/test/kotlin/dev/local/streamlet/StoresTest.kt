package dev.local.streamlet

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StoresTest : AppTest() {

    @Test
    fun cardMenuLikesAddsToPlaylistsSavesAndQueues() {
        val a = start<ShortsActivity>()
        val item = sync { Repo.searchPager("knife").loadMore() }.first()
        CardMenu.show(a, item); pick(0)
        assertTrue(Liked.isLiked(a, item.url))
        // The first menu item toggles, so a second pick removes the like.
        CardMenu.show(a, item); pick(0)
        assertFalse(Liked.isLiked(a, item.url))
        fun newPlaylist(name: String) {
            // The create option follows the existing playlists, so its index equals their count.
            CardMenu.show(a, item); pick(1); pick(MusicPlaylists.all(a).size)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<android.view.ViewGroup>(androidx.appcompat.R.id.custom)!!.let { (it.getChildAt(0) as EditText).setText(name) }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        newPlaylist("Road trip")
        // A blank name creates no playlist, which the next assertion checks.
        newPlaylist("  ")
        assertEquals(listOf("Road trip"), MusicPlaylists.all(a).map { it.name })
        assertEquals(listOf(item.url), MusicPlaylists.all(a)[0].items(a).map { it.url })
        // Row 0 is now Road trip, which already holds the item from the first newPlaylist call.
        CardMenu.show(a, item); pick(1); pick(0)
        assertEquals("Already in Road trip", ShadowToast.getTextOfLatestToast())
        CardMenu.show(a, item); pick(2)
        assertEquals(item.url, Bookmarks.all(a).single().url)
        CardMenu.show(a, item); pick(3)
        assertEquals(item.url, Queue.next(a)?.url)
    }

    @Test
    fun queuePlaysOldestFirstAndKeepsOneEntryPerVideo() {
        // The repeated id moves alpha1 behind charl3 rather than adding a second entry.
        for (id in listOf("alpha1", "bravo2", "charl3", "alpha1")) Queue.enqueue(app, video(id))
        assertEquals(listOf("bravo2", "charl3", "alpha1"), generateSequence { Queue.next(app) }.map { it.id }.toList())
        assertNull(Queue.next(app))
    }

    @Test
    fun downloadsIndexPutsNewestFirstAndRemovesFiles() {
        fun entry(id: String, q: String) = DownloadEntry(id, "u$id", "t", "up", "$id.video", null, q, 1)
        // Putting x again replaces its entry and moves it to the front, so only 1080p remains.
        Downloads.put(app, entry("x", "360p")); Downloads.put(app, entry("y", "720p")); Downloads.put(app, entry("x", "1080p"))
        assertEquals(listOf("x" to "1080p", "y" to "720p"), Downloads.all(app).map { it.id to it.quality })
        val file = Downloads.fileFor(app, "x.video").apply { writeText("v") }
        Downloads.remove(app, "x")
        assertFalse(file.exists())
        assertEquals(listOf("y"), Downloads.all(app).map { it.id })
    }
}
