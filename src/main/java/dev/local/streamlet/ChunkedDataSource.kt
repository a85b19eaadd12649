/*
 * Wraps an HTTP source so that, when the URL's host contains "googlevideo", one logical read is
 * split into successive Range requests of at most CHUNK_BYTES each; every other URL passes
 * straight through. open records the spec, works out the end offset, opens the first chunk, and
 * may learn the total length from the response. read counts down chunkRemaining and, once a chunk
 * is used up, closes the upstream source and reopens it at the current position. position, end and
 * chunkRemaining carry state from one call to the next, so open must come before read.
 */
package dev.local.streamlet

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener

/**
 * Wraps an upstream HttpDataSource and reads googlevideo URLs in fixed-size
 * Range requests of [CHUNK_BYTES] each.
 *
 * Only applies to googlevideo URLs. Other URLs are passed through untouched.
 */
class ChunkedDataSource(private val upstream: HttpDataSource) : DataSource {

    companion object {
        /**
         * 2 * 1024 * 1024 = 2,097,152 bytes per Range request.
         */
        const val CHUNK_BYTES = 2L * 1024 * 1024
    }

    private var isChunked = false
    private var opened = false
    private var spec: DataSpec? = null

    private var position = 0L
    /**
     * Exclusive end offset, or LENGTH_UNSET while unknown; for example, position 100 with length
     * 50 gives 150.
     */
    private var end = -1L
    /**
     * Bytes left in the open upstream chunk; when it reaches zero, read opens the next chunk.
     */
    private var chunkRemaining = 0L

    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    override fun open(dataSpec: DataSpec): Long {
        spec = dataSpec
        position = dataSpec.position
        // A null host gives false, so such URIs take the pass-through path.
        isChunked = dataSpec.uri.host?.contains("googlevideo") == true

        if (!isChunked) {
            opened = true
            return upstream.open(dataSpec)
        }

        end = if (dataSpec.length != C.LENGTH_UNSET.toLong())
            dataSpec.position + dataSpec.length else C.LENGTH_UNSET.toLong()

        openNextChunk()
        opened = true

        // Headers exist only once a chunk is open; with "bytes 0-2097151/5000000", end becomes
        // 5000000.
        if (end == C.LENGTH_UNSET.toLong()) {
            val total = contentRangeTotal()
            if (total != C.LENGTH_UNSET.toLong()) end = total
        }

        // This is the count from the requested position onward, not from offset zero.
        return if (end != C.LENGTH_UNSET.toLong()) end - position else C.LENGTH_UNSET.toLong()
    }

    private fun openNextChunk() {
        val s = spec ?: throw IllegalStateException("openNextChunk before open")
        // With end 5,000,000 and position 4,194,304, size is min(2,097,152, 805,696) = 805,696.
        val size = if (end == C.LENGTH_UNSET.toLong()) CHUNK_BYTES
                   else minOf(CHUNK_BYTES, end - position)
        val req = s.buildUpon().setPosition(position).setLength(size).build()
        upstream.open(req)
        chunkRemaining = size
    }

    private fun contentRangeTotal(): Long {
        val cr = upstream.responseHeaders["Content-Range"]?.firstOrNull() ?: return C.LENGTH_UNSET.toLong()
        return cr.substringAfterLast('/').toLongOrNull() ?: C.LENGTH_UNSET.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (!isChunked) return upstream.read(buffer, offset, length)

        if (chunkRemaining <= 0) {
            // A known end that has been reached ends input without opening another request.
            if (end != C.LENGTH_UNSET.toLong() && position >= end) return C.RESULT_END_OF_INPUT
            upstream.close()
            openNextChunk()
        }

        val toRead = minOf(length.toLong(), chunkRemaining).toInt()
        val n = upstream.read(buffer, offset, toRead)

        // If upstream ends early, end is pinned here, so a read at the next chunk boundary reports
        // end of input instead of reopening.
        if (n == C.RESULT_END_OF_INPUT) {
            end = position
            return C.RESULT_END_OF_INPUT
        }
        position += n
        chunkRemaining -= n
        return n
    }

    override fun getUri(): Uri? = upstream.uri ?: spec?.uri

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    override fun close() {
        // The opened guard makes a second close a no-op for upstream.
        if (opened) {
            opened = false
            spec = null
            upstream.close()
        }
    }

    class Factory(private val upstreamFactory: HttpDataSource.Factory) : DataSource.Factory {
        override fun createDataSource(): DataSource {
            val upstream = upstreamFactory.createDataSource()
            return ChunkedDataSource(upstream)
        }
    }
}
