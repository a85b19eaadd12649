package dev.local.streamlet

// The item currently playing, or null. @Volatile so every thread sees the latest value.
object NowPlaying {
    data class Item(
        val url: String,
        val title: String,
        val uploader: String,
        val meta: String,
        val avatar: String?,
        val thumb: String?,
        val uploaderUrl: String?,
        val localVideo: String?,
        val localAudio: String?,
        val music: Boolean = false,
    )

    @Volatile
    var item: Item? = null

    fun clear() {
        item = null
    }
}
