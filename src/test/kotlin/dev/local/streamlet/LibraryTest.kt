/*
 * Tests LibraryActivity's sections, which are chosen by chip index: downloads that play from their
 * local files and are deleted by long press; saved, history and queue lists with shuffle; account
 * sync and its refusals; import from a takeout CSV; and settings. library starts the activity,
 * taps the chip and waits for the section to settle. list gathers the text shown in the list.
 */
package dev.local.streamlet

import android.net.Uri
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryTest : AppTest() {

    private fun library(section: Int) = start<LibraryActivity>().also { a ->
        a.findViewById<ChipGroup>(R.id.sections).getChildAt(section).performClick()
        // The wait ends when the list shows a first row, or at once when the section hides the
        // list.
        waitFor("section $section") { a.findViewById<RecyclerView>(R.id.list).let { it.childCount > 0 || !it.isShown } }
    }

    private fun list(a: LibraryActivity) = texts(a.findViewById(R.id.list))

    @Test
    fun downloadsPlayFromTheirFilesAndDeleteOnLongPress() {
        val video = Downloads.fileFor(app, "nwvid1.video").apply { writeBytes(ByteArray(5000)) }
        val audio = Downloads.fileFor(app, "nwvid1.audio").apply { writeBytes(ByteArray(2000)) }
        // The entry's size of 7000 bytes is the two files' sizes added together, and the row shows
        // it as 7 KB.
        Downloads.put(app, DownloadEntry("nwvid1", "https://www.youtube.com/watch?v=nwvid1", "Knife skills", "Northwind", video.name, audio.name, "720p", 7000))
        val a = library(0)
        assertTrue(list(a).contains("Knife skills|Northwind  •  720p · 7 KB|"))
        val row = a.findViewById<RecyclerView>(R.id.list).getChildAt(0)
        row.performClick()
        // The click only records an intent, so PlayerActivity is built from that intent to run
        // what the tap opens.
        val player = org.robolectric.Robolectric.buildActivity(PlayerActivity::class.java, started()).setup().get()
        waitFor("offline item") { player.controller?.currentMediaItem != null }
        val media = player.controller!!.currentMediaItem!!.requestMetadata
        assertEquals(Uri.fromFile(video), media.mediaUri)
        // The video file becomes the media uri, while the audio file travels as a string in the
        // extras under KEY_AUDIO_URL.
        assertEquals(Uri.fromFile(audio).toString(), media.extras!!.getString(MergingSourceFactory.KEY_AUDIO_URL))
        row.performLongClick()
        assertFalse(video.exists() || audio.exists())
        assertTrue(Downloads.all(app).isEmpty())
    }

    @Test
    fun savedHistoryAndQueueListWhatWasPutThereAndShuffleReordersTheQueue() {
        Bookmarks.put(app, SavedVideo.of(video("saved01", "Saved one")))
        History.put(app, SavedVideo.of(video("watch01", "Watched one"), 42_000))
        val ids = (1..5).map { "queued$it" }.onEach { Queue.enqueue(app, video(it, it)) }
        assertTrue(list(library(1)).contains("|Saved one|"))
        assertTrue(list(library(2)).contains("|Watched one|"))
        val a = library(3)
        assertTrue(list(a).contains("|queued5|"))
        val before = Queue.all(app).map { it.id }
        // A shuffle may leave the order unchanged, so the test taps up to five times and stops
        // once the order differs.
        repeat(5) { if (Queue.all(app).map { it.id } == before) a.findViewById<TextView>(R.id.shuffle).performClick() }
        assertNotEquals(before, Queue.all(app).map { it.id })
        // Comparing sets checks that shuffling kept every queued id and added none.
        assertEquals(ids.toSet(), Queue.all(app).map { it.id }.toSet())
    }

    @Test
    fun syncFillsSubscriptionsWithTheAccountsChannelsAndRefusesAWrongToken() {
        val a = library(5)
        val status = a.findViewById<TextView>(R.id.accountText)
        // Runs through sync, so the call finishes before the status text is read.
        sync { a.syncWith("standin-token-1") }
        assertEquals("Synced 5 subscriptions.", status.text)
        assertEquals(5, Subscriptions.all(a).size)
        assertEquals(YouTubeApi.Result.Unauthorized, sync { YouTubeApi.subscriptions("wrong") })
        sync { a.syncWith("wrong", retried = true) }
        assertEquals("Google didn't accept the sign-in. Sign in again.", status.text)
        sync { a.syncWith("standin-token-nochannel") }
        assertTrue(status.text.startsWith("This Google account has no YouTube channel"))
    }

    @Test
    fun takeoutFileImportsItsChannels() {
        val csv = File(app.cacheDir, "subscriptions.csv").apply {
            // The second row's title contains a comma outside quotes. The expected name "Cine
            // Reel, the show" means everything after the second comma is taken as the title.
            writeText("Channel Id,Channel Url,Channel Title\nUCnorthwind,http://www.youtube.com/channel/UCnorthwind,Northwind Kitchen\nUCcinereel,http://www.youtube.com/channel/UCcinereel,Cine Reel, the show\n")
        }
        assertEquals(2, start<LibraryActivity>().importTakeout(Uri.fromFile(csv)))
        assertEquals(listOf("Northwind Kitchen", "Cine Reel, the show"), Subscriptions.all(app).map { it.name })
        // The file gives an http url, but the stored url is https.
        assertEquals("https://www.youtube.com/channel/UCnorthwind", Subscriptions.all(app)[0].url)
    }

    @Test
    fun eachSettingChangesWhatItsReaderReturnsAndDiagnosticsShowTheVersion() {
        val a = library(6)
        // The spinner's selection reaches its listener through the looper, hence the wait; index 2
        // must read back as 720.
        a.findViewById<Spinner>(R.id.maxHeight).setSelection(2); waitFor("height") { Settings.maxHeight(app) == 720 }
        // Each switch is clicked once. Afterwards audio only reads true while autoplay and sponsor
        // skipping read false, so those two start switched on.
        for (id in listOf(R.id.audioOnly, R.id.autoplay, R.id.sponsorBlock, R.id.themeDark)) a.findViewById<View>(id).performClick()
        assertEquals(listOf(true, false, false), listOf(Settings.audioOnly(app), Settings.autoplay(app), Settings.sponsorBlock(app)))
        // Dark mode is checked twice: as the stored setting and as the default night mode applied
        // to the whole app.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES to AppCompatDelegate.MODE_NIGHT_YES, Settings.nightMode(app) to AppCompatDelegate.getDefaultNightMode())
        assertTrue(a.findViewById<TextView>(R.id.diagText).text.startsWith(Failures.versionLine() + "\nPackage: dev.local.streamlet"))
    }
}
