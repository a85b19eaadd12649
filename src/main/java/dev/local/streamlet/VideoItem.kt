package dev.local.streamlet

/**
 * A blank uploaderUrl, which is the default, leaves the avatar without a click listener.
 */
data class VideoItem(
    val title: String,
    val url: String,
    val thumb: String,
    val uploader: String,
    val avatar: String,
    val durationSec: Long,
    val viewCount: Long,
    val uploaded: String,
    val uploaderUrl: String = "", // channel URL, used for the avatar's channel click
    val uploadedAtMs: Long = 0L
)
