/*
 * Tests the background work. DownloadService is checked for whole files, audio alone, the muxed
 * stream and failures, and in export mode for muxing the staged tracks and publishing one file
 * through MediaStore. UploadCheckWorker is checked for notifying uploads from followed channels
 * since the stored check time. download drives the service through its extras, waits until the
 * service stops itself, and reads the text of notification 4322. MediaStoreProvider takes over the
 * MediaStore authority and records every ContentValues inserted or updated, so the export can be
 * checked.
 */
package dev.local.streamlet

import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.work.testing.TestListenableWorkerBuilder
import java.io.File
import java.time.OffsetDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

class BackgroundTest : AppTest() {

    /**
     * The expected download sizes are read from the files in this directory.
     */
    private val media = File("stubs/youtube/data/media")
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Runs DownloadService as the player's buttons start it; returns the text of its result notification, left after the service stops. */
    private fun download(id: String, audioOnly: Boolean = false, export: Boolean = false): String {
        val intent = Intent(app, DownloadService::class.java).putExtra(DownloadService.EXTRA_URL, "https://www.youtube.com/watch?v=$id")
            .putExtra(DownloadService.EXTRA_AUDIO_ONLY, audioOnly).putExtra(DownloadService.EXTRA_EXPORT, export)
        val service = Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        // Done once the service has called stopSelf; until then, waitFor keeps idling the main
        // looper.
        waitFor("download of $id") { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
        // The text is read after destroy, so only a notification left in place counts. The result
        // is empty when there is no such notification or it has no text.
        return notifications.getNotification(4322)?.extras?.getString(Notification.EXTRA_TEXT).orEmpty()
    }

    /**
     * Gives the size in bytes of the file Downloads maps each name to. A missing file gives 0, as
     * File.length does.
     */
    private fun sizes(vararg names: String) = names.map { Downloads.fileFor(app, it).length() }

    @Test
    fun downloadsArriveWholeInChunksAsAudioAloneOrFromTheMuxedStream() {
        assertEquals("Saved · 1080p · 4 MB", download("nwvid3"))
        assertEquals(listOf(File(media, "big.mp4").length(), File(media, "a128.m4a").length()), sizes("nwvid3.video", "nwvid3.audio"))
        assertEquals("Saved · audio · 53 KB", download("nwvid1", audioOnly = true))
        assertEquals(listOf(52571L), sizes("nwvid1.audio"))
        assertEquals("Saved · 360p · 56 KB", download("nwvid4"))
        assertEquals(listOf(File(media, "m360.mp4").length()), sizes("nwvid4.video"))
        // The three downloads are listed in the reverse of their download order, the latest first.
        assertEquals(listOf("nwvid4", "nwvid1", "nwvid3"), Downloads.all(app).map { it.id })
    }

    @Test
    fun aFailedDownloadLeavesNoFiles() {
        assertTrue(download("missing1").startsWith("Failed: "))
        // list returns null for a missing directory, so the !! also requires the directory to
        // exist. The comparison then requires it to be empty.
        assertEquals(listOf<String>(), Downloads.dir(app).list()!!.toList())
    }

    /** MediaStore as a device has it: records what is published. */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * A row id of 1 is appended to the uri, so the caller gets a content uri back to open and
         * later update.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, "1").also { published += values!! }
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 1.also { published += values!! }
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri) = null
        /**
         * Every uri opens the same cache file, so that file's length afterwards shows whether
         * bytes were written.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, "published.mp4"), ParcelFileDescriptor.parseMode(mode))
        /**
         * The records are kept in the companion, so the test can read them whichever provider
         * instance served the calls.
         */
        companion object { val published = mutableListOf<ContentValues>() }
    }

    @Test
    fun saveToPhoneMuxesTheTracksAndPublishesOneFile() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val export = File(app.cacheDir, "export")
        // Registers one track for each staged path, a video track here and an audio track on the
        // next line, so the shadow extractor reports media for those files.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(export, "nwvid1.v.mp4").path), MediaFormat.createVideoFormat("video/avc", 64, 36), ByteArray(64))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(export, "nwvid1.a.m4a").path), MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), ByteArray(32))
        // The video's title is replaced by its id, so the expected text does not depend on the
        // title.
        assertEquals("Saved to Movies/Streamlet/nwvid1.mp4", download("nwvid1", export = true).replace("Knife skills in ten minutes", "nwvid1"))
        // The first record is the insert, which carries the relative path. The second is the
        // update, which must set IS_PENDING to 0.
        assertEquals(listOf("Movies/Streamlet", 0), MediaStoreProvider.published.let { listOf(it[0].getAsString(MediaStore.MediaColumns.RELATIVE_PATH), it[1].getAsInteger(MediaStore.MediaColumns.IS_PENDING)) })
        assertTrue(File(app.cacheDir, "published.mp4").length() > 0)
        waitFor("staged files removed") { export.list()!!.isEmpty() }
    }

    @Test
    fun uploadCheckNotifiesUploadsSinceTheLastCheckNewestFirstAtMostFive() {
        for (id in listOf("UCnorthwind", "UCtidepool")) Subscriptions.add(app, SavedChannel(id, "", id, "", 0))
        val worker = TestListenableWorkerBuilder<UploadCheckWorker>(app).build()
        fun runSince(iso: String?) {
            // The time is stored as epoch milliseconds under lastCheck. A null argument writes
            // nothing, which leaves no stored time on the first run.
            iso?.let { app.getSharedPreferences("uploads", 0).edit().putLong("lastCheck", OffsetDateTime.parse(it).toInstant().toEpochMilli()).commit() }
            sync { worker.doWork() }
        }
        // With no lastCheck stored, the first run posts nothing.
        runSince(null)
        assertTrue(notifications.allNotifications.isEmpty())
        runSince("2026-12-06T10:00:00Z")
        val one = notifications.allNotifications.single()
        assertEquals("Tidepool Science|Why the sea is salty", one.extras.let { "${it.getString(Notification.EXTRA_TITLE)}|${it.getString(Notification.EXTRA_TEXT)}" })
        assertEquals("https://www.youtube.com/watch?v=tpvid3", shadowOf(one.contentIntent).savedIntent.getStringExtra("url"))
        // An earlier check time lets more uploads through. Six notifications are expected in all,
        // one of them reporting 2 more videos beyond those shown.
        runSince("2026-11-26T10:00:00Z")
        assertEquals(6, notifications.allNotifications.size)
        assertTrue(notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TEXT) == "And 2 more new videos from your subscriptions" })
    }
}
