package dev.local.streamlet

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope

internal class UploadCheckWorkerFetchFeedClosure2(
    private val channelId: String,
    private val worker: UploadCheckWorker
) : suspend (CoroutineScope) -> List<UploadCheckWorker.Upload> {
    override suspend fun invoke(scope: CoroutineScope): List<UploadCheckWorker.Upload> {
        val url = Host.of("https://www.youtube.com") + "/feeds/videos.xml?channel_id=$channelId"
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 15_000
        conn.setRequestProperty(
            "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:129.0) Gecko/20100101 Firefox/129.0"
        )
        val xml = try { conn.inputStream.use { it.readBytes().decodeToString() } } finally { conn.disconnect() }
        return worker.parseFeed(xml)
    }
}
