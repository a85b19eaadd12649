package dev.local.streamlet

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads streams to app-private storage so they play without network.
 *
 * Audio and video are fetched as separate files where possible. A chunked/ranged
 * loop keeps every request small.
 */
class DownloadService : Service() {

    /**
     * SupervisorJob keeps one failing download from cancelling the others that share this scope,
     * and the IO dispatcher suits fetch, which blocks on execute() and file writes; onDestroy
     * cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Number of jobs in flight: onStartCommand increments it once per valid start, and the finally
     * block of download or exportToPhone decrements it once, so the service stops itself only
     * after the last job ends.
     */
    private val active = AtomicInteger(0)

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before onStartCommand posts the foreground notification on
        // CHANNEL_ID.
        createChannel()
    }

    /**
     * Binding is refused; work arrives only through start commands built by start().
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Missing extras, or a null intent, fall back to a 1080 height cap and false flags;
     * START_NOT_STICKY means the system won't redeliver a command for a job that was killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra(EXTRA_URL)
        val title = intent?.getStringExtra(EXTRA_TITLE).orEmpty()
        val uploader = intent?.getStringExtra(EXTRA_UPLOADER).orEmpty()
        val maxHeight = intent?.getIntExtra(EXTRA_MAX_HEIGHT, 1080) ?: 1080
        val audioOnly = intent?.getBooleanExtra(EXTRA_AUDIO_ONLY, false) ?: false
        val exportToPhone = intent?.getBooleanExtra(EXTRA_EXPORT, false) ?: false
        if (url.isNullOrBlank()) {
            // Settle the lifecycle even on a bad start command, so a null
            // intent can't leave the process stuck in a foreground service.
            if (active.get() == 0) stopSelf()
            return START_NOT_STICKY
        }

        // The increment comes before the coroutine is launched, so the matching decrement in the
        // job's finally block can never run first and stop the service early.
        active.incrementAndGet()
        // A service started with startForegroundService has to call startForeground; progress
        // updates reuse NOTIF_ID, so they replace this notification.
        startForeground(NOTIF_ID, notification("Starting", title, 0, indeterminate = true))
        scope.launch {
            if (exportToPhone) exportToPhone(url, title, maxHeight, audioOnly)
            else download(url, title, uploader, maxHeight, audioOnly)
        }
        return START_NOT_STICKY
    }

    /**
     * Progress counters are reset at the start of each job; reportProgress reads and writes them
     * while a job runs.
     */
    @Volatile private var lastNotifiedBytes = 0L
    private val progressBytes = AtomicLong(0)
    private val expectedBytes = AtomicLong(0)

    private suspend fun download(
        url: String,
        title: String,
        uploader: String,
        maxHeight: Int,
        audioOnly: Boolean,
    ) {
        // The id names the stored files, for example "$id.video" and "$id.audio".
        val id = Downloads.idOf(url)
        progressBytes.set(0)
        expectedBytes.set(0)
        lastNotifiedBytes = 0
        // File names are assigned just before each fetch, so the catch block deletes only files
        // that were actually started.
        var videoFile: String? = null
        var audioFile: String? = null

        try {
            val info = Repo.load(url)
            val audio = Repo.bestAudio(info)
            val name = title.ifBlank { info.name.orEmpty() }
            val quality: String
            val bytes: Long

            if (audioOnly) {
                val a = audio ?: throw IllegalArgumentException("no audio stream")
                audioFile = "$id.audio"
                bytes = fetch(a.content, Downloads.fileFor(this, audioFile), name, "audio")
                quality = "audio"
            } else {
                val video = Repo.bestVideoOnly(info, maxHeight)
                if (video != null && audio != null) {
                    videoFile = "$id.video"
                    audioFile = "$id.audio"
                    val v = Downloads.fileFor(this@DownloadService, videoFile)
                    val a = Downloads.fileFor(this@DownloadService, audioFile)
                    // Fetch the two tracks at the same time.
                    bytes = coroutineScope {
                        val vJob = async { fetch(video.content, v, name, "video") }
                        val aJob = async { fetch(audio.content, a, name, "audio") }
                        vJob.await() + aJob.await()
                    }
                    quality = Repo.heightOf(video).toString() + "p"
                } else {
                    // Fall back to a single muxed stream, or the audio stream.
                    val muxed = Repo.bestMuxedVideo(info)
                    // A muxed stream is preferred; failing that, the audio stream is saved under
                    // the .video name, and quality then reads "audio".
                    val src = muxed?.content ?: audio?.content
                        ?: throw IllegalArgumentException("no downloadable stream")
                    videoFile = "$id.video"
                    bytes = fetch(src, Downloads.fileFor(this@DownloadService, videoFile), name, "video")
                    quality = muxed?.let { Repo.heightOf(it).toString() + "p" } ?: "audio"
                }
            }

            // The library entry is written only after every fetch has succeeded, so a failed job
            // leaves no entry behind.
            Downloads.put(
                this@DownloadService,
                DownloadEntry(id, url, name, uploader, videoFile, audioFile, quality, bytes),
            )
            // The result uses DONE_ID, so it stays visible after the foreground notification goes
            // away.
            notify(finishedNotification(name, "Saved · $quality · ${Downloads.humanSize(bytes)}"), DONE_ID)
        } catch (t: Throwable) {
            videoFile?.let { Downloads.fileFor(this@DownloadService, it).delete() }
            audioFile?.let { Downloads.fileFor(this@DownloadService, it).delete() }
            notify(finishedNotification(title.ifBlank { "Download" }, "Failed: ${t.message}"), DONE_ID)
        } finally {
            // stopSelf runs only when this was the last active job.
            if (active.decrementAndGet() <= 0) stopSelf()
        }
    }

    /**
     * Downloads a stream and publishes it to phone storage, without adding an
     * entry to the in-app library.
     *
     * Files are staged under [cacheDir]/export and merged with [Muxer] only when
     * both tracks were fetched separately.
     */
    private suspend fun exportToPhone(url: String, title: String, maxHeight: Int, audioOnly: Boolean) {
        val id = Downloads.idOf(url)
        // Export files are staged in the app cache; an existing directory is simply reused.
        val dir = File(cacheDir, "export").apply { mkdirs() }
        // Every staged file, including the mux output, is added here so the finally block deletes
        // all of them, whether publishing succeeded or not.
        val temps = mutableListOf<File>()
        progressBytes.set(0)
        expectedBytes.set(0)
        lastNotifiedBytes = 0

        try {
            val info = Repo.load(url)
            // The name falls back from the given title to the stream's own name, then to
            // "Streamlet".
            val name = title.ifBlank { info.name.orEmpty() }.ifBlank { "Streamlet" }
            // saved holds the location text returned by MediaExport; null leads to the "Couldn't
            // save" message instead of an error.
            val saved: String? = when {
                audioOnly -> {
                    val a = Repo.bestAudioForExport(info)
                        ?: throw IllegalArgumentException("no audio stream")
                    val f = File(dir, "$id.a.m4a").also { temps += it }
                    fetch(a.content, f, name, "audio")
                    MediaExport.publishAudio(this@DownloadService, f, name)
                }
                else -> {
                    val video = Repo.bestVideoForExport(info, maxHeight)
                    val audio = Repo.bestAudioForExport(info)
                    if (video != null && audio != null) {
                        val v = File(dir, "$id.v.mp4").also { temps += it }
                        val a = File(dir, "$id.a.m4a").also { temps += it }
                        // Both awaits finish before Muxer.mux runs, since muxing reads both
                        // complete files.
                        coroutineScope {
                            val vJob = async { fetch(video.content, v, name, "video") }
                            val aJob = async { fetch(audio.content, a, name, "audio") }
                            vJob.await()
                            aJob.await()
                        }
                        // The merge has no byte progress, so the foreground notification switches
                        // to indeterminate.
                        notify(notification("Merging video and audio", name, 0, indeterminate = true))
                        val out = File(dir, "$id.out.mp4").also { temps += it }
                        Muxer.mux(v, a, out)
                        MediaExport.publishVideo(this@DownloadService, out, name)
                    } else {
                        // Without separate video and audio tracks, fall back to a
                        // single muxed stream.
                        val muxed = Repo.bestMuxedVideo(info)
                            ?: throw IllegalArgumentException("no video stream")
                        val f = File(dir, "$id.mp4").also { temps += it }
                        fetch(muxed.content, f, name, "video")
                        MediaExport.publishVideo(this@DownloadService, f, name)
                    }
                }
            }
            if (saved != null) {
                notify(savedNotification(name, "Saved to $saved"), DONE_ID)
            } else {
                notify(savedNotification(name, "Couldn't save to phone storage"), DONE_ID)
            }
        } catch (t: Throwable) {
            notify(savedNotification(title.ifBlank { "Save to phone" }, "Failed: ${t.message}"), DONE_ID)
        } finally {
            // runCatching keeps one failed delete from skipping the remaining files or the
            // decrement below.
            temps.forEach { runCatching { it.delete() } }
            if (active.decrementAndGet() <= 0) stopSelf()
        }
    }

    /**
     * Works like finishedNotification but with no tap action, because exports don't go into the
     * library; BigTextStyle lets a long saved path show in full.
     */
    private fun savedNotification(title: String, text: String): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setAutoCancel(true)
            .build()

    /**
     * Streams [streamUrl] into [target] in fixed-size ranged chunks, returning the
     * total bytes written. Advances while notifying progress so big files never
     * block on a single response.
     */
    private fun fetch(streamUrl: String, target: File, title: String, part: String): Long {
        // FileOutputStream overwrites any existing file, so a retried download starts from empty.
        FileOutputStream(target).buffered(256 * 1024).use { out ->
            var readTo = 0L          // next byte to request
            var written = 0L
            var totalLength = -1L    // -1 = unknown until learned
            var rangeWorks = true    // flips off if the server answers a range with a full body

            while (true) {
                // Each loop pass sends a new request for the next chunk.
                val req = Request.Builder()
                    .url(streamUrl)
                    .header(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:129.0) Gecko/20100101 Firefox/129.0",
                    )
                if (rangeWorks) {
                    // The end is inclusive: with readTo at 0 this asks for bytes=0-4194303, which
                    // is exactly CHUNK_BYTES.
                    val end = readTo + CHUNK_BYTES - 1
                    req.header("Range", "bytes=$readTo-$end")
                }
                val got = client.newCall(req.build()).execute().use { resp ->
                    if (resp.code == 416) return written // past end: nothing more to read
                    if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code} fetching $part")
                    // A 2xx answer other than 206 means the server ignored the range and sent the
                    // whole body, so the loop ends after this response.
                    if (resp.code != 206) rangeWorks = false

                    if (totalLength < 0) {
                        // "bytes 0-4194303/10485760" yields 10485760; without a Content-Range
                        // total, the body's Content-Length is used instead. It is added to
                        // expectedBytes once per fetch, so parallel video and audio fetches add up
                        // to one combined total.
                        totalLength = resp.header("Content-Range")
                            ?.substringAfterLast('/')?.toLongOrNull()
                            ?: resp.body?.contentLength() ?: -1L
                        if (totalLength > 0) expectedBytes.addAndGet(totalLength)
                    }
                    val body = resp.body ?: throw IllegalStateException("empty body for $part")
                    body.byteStream().use { input ->
                        val buf = ByteArray(64 * 1024)
                        // n counts only this response's bytes and becomes got; written keeps the
                        // running total for the whole file.
                        var n = 0L
                        while (true) {
                            val r = input.read(buf)
                            if (r < 0) break
                            out.write(buf, 0, r)
                            written += r
                            n += r
                            // Every read is reported; reportProgress decides whether a
                            // notification is due.
                            reportProgress(r.toLong(), title, part)
                        }
                        n
                    }
                }

                // An empty response means nothing remains.
                if (got <= 0) break
                readTo += got
                // Stop once the known length is reached, or on a short chunk.
                if (rangeWorks && totalLength in 1..readTo) break
                if (!rangeWorks || got < CHUNK_BYTES) break
            }
            return written
        }
    }

    /**
     * Progress is shared by every fetch of the current job, and a notification is posted only
     * after at least 1,000,000 more bytes have arrived; 5,000,000 done of 20,000,000 shows 25%.
     * With an unknown total, the bar is indeterminate.
     */
    private fun reportProgress(delta: Long, title: String, part: String) {
        val done = progressBytes.addAndGet(delta)
        if (done - lastNotifiedBytes < 1_000_000) return
        lastNotifiedBytes = done
        val total = expectedBytes.get()
        val pct = if (total > 0) ((done * 100) / total).toInt().coerceAtMost(100) else 0
        notify(notification("Downloading $part · ${Downloads.humanSize(done)}", title, pct, total <= 0))
    }

    private fun createChannel() {
        // Low importance keeps these updates silent.
        val ch = NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(ch)
    }

    /**
     * setOnlyAlertOnce stops the frequent progress updates from alerting again, and setOngoing
     * keeps the notification from being swiped away while a download runs.
     */
    private fun notification(text: String, title: String, percent: Int, indeterminate: Boolean): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title.ifBlank { "Downloading" })
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, percent, indeterminate)
            .build()

    /**
     * Tapping the result opens LibraryActivity; the PendingIntent is immutable, and
     * FLAG_UPDATE_CURRENT refreshes any earlier one with request code 0.
     */
    private fun finishedNotification(title: String, text: String): Notification {
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, LibraryActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
    }

    /**
     * By default this replaces the foreground notification; results pass DONE_ID instead.
     */
    private fun notify(n: Notification, id: Int = NOTIF_ID) {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(id, n)
    }

    override fun onDestroy() {
        // Cancelling the scope cancels any coroutines still running.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val EXTRA_UPLOADER = "uploader"
        const val EXTRA_MAX_HEIGHT = "maxHeight"
        const val EXTRA_AUDIO_ONLY = "audioOnly"
        /** Publish to phone storage instead of the in-app library. */
        const val EXTRA_EXPORT = "exportToPhone"

        private const val NOTIF_ID = 4321
        private const val DONE_ID = 4322  // results outlive the foreground notification
        private const val CHANNEL_ID = "downloads"
        private const val CHUNK_BYTES = 4L * 1024 * 1024  // 4 MiB per ranged request

        /**
         * Starts the service as a foreground service, so onStartCommand must reach startForeground
         * quickly, which it does for any non-blank URL.
         */
        fun start(
            context: Context,
            url: String,
            title: String,
            uploader: String,
            maxHeight: Int,
            audioOnly: Boolean,
            exportToPhone: Boolean = false,
        ) {
            val intent = Intent(context, DownloadService::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_UPLOADER, uploader)
                .putExtra(EXTRA_MAX_HEIGHT, maxHeight)
                .putExtra(EXTRA_AUDIO_ONLY, audioOnly)
                .putExtra(EXTRA_EXPORT, exportToPhone)
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
