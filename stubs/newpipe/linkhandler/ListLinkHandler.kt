/* Stand-in for NewPipeExtractor's link handlers: see stubs/newpipe/Extractor.kt. */
package org.schabi.newpipe.extractor.linkhandler

/** A channel tab: [contentFilters] names the tab (videos, shorts, playlists). */
class ListLinkHandler(val url: String, val id: String, val contentFilters: List<String>)
