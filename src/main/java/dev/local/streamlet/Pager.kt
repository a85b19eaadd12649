package dev.local.streamlet

// One logical listing that can fetch further pages on demand. loadMore() returns the next batch.
interface Pager {
    val exhausted: Boolean
    suspend fun loadMore(): List<VideoItem>
}
