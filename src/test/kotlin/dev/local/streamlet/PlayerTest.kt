package dev.local.streamlet

import android.view.View
import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.schabi.newpipe.extractor.stream.SubtitlesStream

class PlayerTest : AppTest() {

    private fun play(id: String, title: String, vararg extras: Pair<String, Any>): PlayerActivity =
        start<PlayerActivity>("url" to "https://www.youtube.com/watch?v=$id", "title" to title, "uploader" to "Channel", *extras).also { a ->
            waitFor("media item") { a.controller?.currentMediaItem?.mediaId == a.currentUrl }
        }

    /**
     * Only valid once `play` has waited for the current media item.
     */
    private fun PlayerActivity.media() = controller!!.currentMediaItem!!.requestMetadata

    @Test
    fun videoPageShowsItsDetailsAndHandsThePlayerTheChosenStreams() {
        val a = play("nwvid1", "Knife skills in ten minutes")
        waitFor("details") { a.b.comments.adapter!!.itemCount > 0 && a.relatedItems.isNotEmpty() }
        assertEquals("Knife skills in ten minutes", a.b.title.text)
        // The stats fields are separated by two spaces on each side of the bullet.
        assertTrue(a.b.stats.text.matches(Regex(".* views  •  200 likes  •  .* ago")))
        assertEquals(3, a.b.chapters.childCount)
        assertEquals("Northwind Kitchen", a.relatedItems[0].uploader)
        assertTrue(a.b.status.text.startsWith("720p  ·  English original"))
        val media = a.media()
        assertTrue(media.mediaUri.toString().endsWith("/v720.mp4"))
        assertTrue(media.extras!!.getString(MergingSourceFactory.KEY_AUDIO_URL)!!.endsWith("/a128.m4a"))
        assertEquals("en-GB", media.extras!!.getString(PlayerActivity.KEY_SUBTITLE_LANGUAGE))
        // The setting is read on the next play, which then hands over the audio stream alone with
        // no audio extra.
        Settings.setAudioOnly(app, true)
        val audio = play("nwvid1", "Knife skills in ten minutes").media()
        assertTrue(audio.mediaUri.toString().endsWith("/a128.m4a") && !audio.extras!!.containsKey(MergingSourceFactory.KEY_AUDIO_URL))
        val missing = start<PlayerActivity>("url" to "https://www.youtube.com/watch?v=missing1")
        waitFor("error") { missing.b.error.text == "This video is no longer available." }
        // With a null device language, two other languages compare as equal.
        assertEquals(0, DeviceLanguageComparator(null).compare(SubtitlesStream("", "fr", false), SubtitlesStream("", "en", false)))
    }

    @Test
    fun musicModeShowsTheNowPlayingViewAndPlaysAudio() {
        val a = play("blvid1", "Trumpet sunrise", "musicMode" to true)
        // Music mode hides the video box and shows the now-playing view.
        assertEquals(View.GONE to View.VISIBLE, a.b.videoBox.visibility to a.b.music.root.visibility)
        assertEquals("Trumpet sunrise|Channel", "${a.b.music.musicTitle.text}|${a.b.music.musicArtist.text}")
        assertTrue(a.media().mediaUri.toString().endsWith("/a128.m4a"))
        a.b.music.musicLike.performClick()
        assertTrue(Liked.isLiked(a, a.currentUrl!!))
    }

    @Test
    fun repliesOpenUnderTheirComment() {
        val a = play("nwvid1", "Knife skills in ten minutes")
        waitFor("comments") { a.b.comments.childCount > 0 }
        a.b.comments.getChildAt(0).findViewById<View>(R.id.stats).performClick()
        // The first comment's two replies are inserted under it, taking the list to 6.
        waitFor("replies") { a.b.comments.adapter!!.itemCount == 6 }
        // The item count changes before rows are bound, so the test also waits for the reply row's
        // text.
        waitFor("layout") { texts(a.b.comments).contains("Ben  •  ") }
    }

    @Test
    fun endOfVideoPlaysTheQueuedOneThenTheNextRelated() {
        val a = play("nwvid1", "Knife skills in ten minutes")
        Queue.enqueue(a, video("tpvid1"))
        // The listener is called directly in place of playback reaching its end. The first end
        // plays the queued item; the second, with the queue empty, plays a related video.
        PlayerListener(a).onPlaybackStateChanged(Player.STATE_ENDED)
        waitFor("queued video") { a.lastInfo?.id == "tpvid1" }
        PlayerListener(a).onPlaybackStateChanged(Player.STATE_ENDED)
        assertTrue(a.currentUrl!!.endsWith("tpvid3"))
        // Earlier items are kept in play order, and back returns to the latest one.
        assertEquals(listOf("nwvid1", "tpvid1"), a.playedStack.map { Downloads.idOf(it.url) })
        @Suppress("DEPRECATION") a.onBackPressed()
        assertTrue(a.currentUrl!!.endsWith("tpvid1"))
    }

    @Test
    fun sponsorSegmentsAreCountedAndSkipped() {
        val a = play("nwvid1", "Knife skills in ten minutes")
        waitFor("segments") { a.b.status.text.endsWith("·  2 skippable") }
        waitFor("seekable") { a.controller!!.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM) }
        // The seek lands at 31 s; the watcher is then expected to jump to at least 45 500 ms.
        a.controller!!.seekTo(31_000)
        a.startSponsorWatcher()
        waitFor("skip") { a.controller!!.currentPosition >= 45_500 }
    }
}
