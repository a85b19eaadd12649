/*
 * Runs as a WorkManager job that reports new videos from the user's subscriptions. schedule()
 * enqueues the job every 6 hours whenever a network is connected, and doWork() is the entry point
 * for each run. Each run reads the "lastCheck" timestamp from the "uploads" preferences and
 * fetches every channel's feed with at most 6 requests at a time. It parses the XML entries with
 * regular expressions, keeps only uploads published since the last check, and advances the
 * timestamp. It then posts notifications, one per video up to a limit, with a summary for the
 * rest.
 */
package dev.local.streamlet

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.net.HttpURLConnection
import java.net.URL
import java.time.OffsetDateTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Lekeri a feliratkozasok feedjeit, es ertesitest kuld az utolso ellenorzes
 * ota megjelent videokrol.
 */
class UploadCheckWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * publishedMs is in epoch milliseconds. channel holds the feed-level author name, which is the
     * same for every entry of one feed.
     */
    internal data class Upload(val videoId: String, val title: String, val channel: String, val publishedMs: Long)

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        val channels = Subscriptions.all(ctx)
        if (channels.isEmpty()) return Result.success()

        val prefs = ctx.getSharedPreferences("uploads", Context.MODE_PRIVATE)
        /**
         * A value of 0 means no run has stored a baseline yet, so the first run only records the
         * time.
         */
        val lastCheck = prefs.getLong("lastCheck", 0L)
        val now = System.currentTimeMillis()

        // Elso futaskor csak az alapidopontot rogzitjuk, ertesites nelkul.
        if (lastCheck == 0L) {
            prefs.edit().putLong("lastCheck", now).apply()
            return Result.success()
        }

        /**
         * All async blocks share this one semaphore, so extra channels wait for a permit instead
         * of all connecting at once.
         */
        val gate = Semaphore(6) // legfeljebb 6 egyideju feed-lekeres
        val uploads = coroutineScope {
            // Starts one async check per channel that has a non-blank id
            channels.filter { it.id.isNotBlank() }
                .map { channel ->
                    async {
                        // A failed fetch or parse becomes an empty list, so one bad channel does
                        // not fail the whole run.
                        gate.withPermit {
                            // egy hibas/eltunt csatorna nem allitja meg az osszes tobbit
                            runCatching { fetchFeed(channel.id) }.getOrDefault(emptyList())
                        }
                    }
                }
        }
        /**
         * coroutineScope has already waited for every child, so these awaits return finished
         * results.
         */
        val all = uploads.flatMap { it.await() }

        /**
         * The window is lastCheck < publishedMs <= now. For example, with lastCheck=1000 and
         * now=5000, times 1000 and 5001 are dropped and 5000 is kept. Sorting newest first makes
         * take() in notify pick the most recent uploads.
         */
        val newOnes = all.filter { it.publishedMs > lastCheck }
            .filter { it.publishedMs < now + 1 }
            .sortedByDescending { it.publishedMs }

        /**
         * The stored time moves to now whether or not any feed failed, so the next run counts only
         * uploads after this moment.
         */
        prefs.edit().putLong("lastCheck", now).apply()

        if (newOnes.isNotEmpty()) notify(ctx, newOnes)

        return Result.success()
    }

    /**
     * Runs the blocking network I/O on the IO dispatcher. Exceptions propagate to the runCatching
     * in doWork.
     */
    private suspend fun fetchFeed(channelId: String): List<Upload> = withContext(Dispatchers.IO) {
        val url = Host.of("https://www.youtube.com") + "/feeds/videos.xml?channel_id=$channelId"
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 15_000
        conn.setRequestProperty(
            "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:129.0) Gecko/20100101 Firefox/129.0"
        )
        // The connection is disconnected even if reading throws. HttpURLConnection throws when the
        // response is an error status, so such feeds end up as empty lists.
        val xml = try { conn.inputStream.use { it.readBytes().decodeToString() } } finally { conn.disconnect() }
        parseFeed(xml)
    }

    private fun parseFeed(xml: String): List<Upload> {
        // Takes the first <name> found anywhere in the document and applies it to every entry, or
        // an empty string if there is none.
        val author = FEED_AUTHOR.find(xml)?.groupValues?.get(1)?.trim().orEmpty()
        return ENTRY.findAll(xml).mapNotNull { m ->
            val block = m.groupValues[1]
            // An entry without a video id, title or publish time is skipped rather than failing
            // the feed.
            val videoId = VIDEO_ID.find(block)?.groupValues?.get(1) ?: return@mapNotNull null
            val title = TITLE.find(block)?.groupValues?.get(1)?.trim() ?: return@mapNotNull null
            val published = PUBLISHED.find(block)?.groupValues?.get(1) ?: return@mapNotNull null
            // The publish time must be ISO-8601 with an offset. Any text that does not parse drops
            // the entry.
            val ms = runCatching { OffsetDateTime.parse(published).toInstant().toEpochMilli() }.getOrNull()
                ?: return@mapNotNull null
            Upload(videoId, unescape(title), author, ms)
        }.toList()
    }

    /**
     * Only these five entities are decoded, and any other entity stays as written.
     */
    private fun unescape(s: String) = s.replace("&amp;", "&")
        .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")

    private fun notify(ctx: Context, items: List<Upload>) {
        // If the user has disabled notifications, the method does nothing at all.
        if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) return
        val nm = ctx.getSystemService(NotificationManager::class.java)
        // Creating a channel that already exists with this id does not add a second one, so
        // calling this on every run is harmless.
        nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "New uploads", NotificationManager.IMPORTANCE_DEFAULT))

        // Legfeljebb N egyeni ertesites, aztan egy osszefoglalo.
        items.take(MAX_NOTIFICATIONS).forEach { u ->
            val url = "https://www.youtube.com/watch?v=${u.videoId}"
            val intent = Intent(ctx, PlayerActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", u.title)
                putExtra("uploader", u.channel)
                putExtra("meta", u.channel)
                putExtra("thumb", Host.of("https://i.ytimg.com") + "/vi/${u.videoId}/hqdefault.jpg")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // Each video gets its own request code, so the PendingIntents keep separate extras.
            // FLAG_UPDATE_CURRENT refreshes the extras when the same video appears again.
            val pending = PendingIntent.getActivity(
                ctx, u.videoId.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val notif = NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_overlay)
                .setContentTitle(u.channel)
                .setContentText(u.title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(u.title))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build()
            // The notification id is the same hash, so reporting a video again replaces its
            // earlier notification.
            nm.notify(u.videoId.hashCode(), notif)
        }
        // For example, 8 new items give 5 individual notifications and a summary with more=3.
        if (items.size > MAX_NOTIFICATIONS) {
            val more = items.size - MAX_NOTIFICATIONS
            val summary = NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_overlay)
                .setContentTitle("New uploads")
                .setContentText("And $more more new videos from your subscriptions")
                .setAutoCancel(true)
                .build()
            // The summary has a fixed id, so each newer summary replaces the previous one. It has
            // no tap action.
            nm.notify(SUMMARY_ID, summary)
        }
    }

    companion object {
        private const val CHANNEL_ID = "uploads"
        private const val SUMMARY_ID = 991991
        private const val MAX_NOTIFICATIONS = 5

        /**
         * The lazy match spans line breaks and stops at the first closing tag, so each match is
         * exactly one entry.
         */
        private val ENTRY = Regex("<entry>(.*?)</entry>", RegexOption.DOT_MATCHES_ALL)
        private val VIDEO_ID = Regex("<yt:videoId>([^<]+)</yt:videoId>")
        private val TITLE = Regex("<title>([^<]*)</title>")
        private val PUBLISHED = Regex("<published>([^<]+)</published>")
        private val FEED_AUTHOR = Regex("<name>([^<]*)</name>")

        /**
         * 6 orankent, csak halozati kapcsolat mellett.
         */
        fun schedule(context: Context) {
            // With KEEP, calling schedule again while the work is already enqueued leaves the
            // existing schedule unchanged.
            val req = PeriodicWorkRequestBuilder<UploadCheckWorker>(6, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "uploadCheck",
                ExistingPeriodicWorkPolicy.KEEP,
                req
            )
        }
    }
}
