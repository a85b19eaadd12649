/*
 * One listed playlist, whose url is the key PlaylistListPager deduplicates on.
 */
package dev.local.streamlet

data class PlaylistItem(val name: String, val url: String, val thumb: String, val uploader: String, val streamCount: Long)
