package dev.local.streamlet

/** One audio track of a video (original or dubbed), as the player offers it. */
data class AudioTrack(val id: String, val name: String, val language: String, val isOriginal: Boolean)
