package dev.local.streamlet

/** Bookmarked videos. */
object Bookmarks : JsonStore("bookmarks.json", 500)
