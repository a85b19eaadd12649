/*
 * Holds a playlist's name, uploader, thumbnail URL and video count.
 */
package dev.local.streamlet

data class PlaylistHeader(val name: String, val uploader: String, val thumb: String, val streamCount: Long)
