/*
 * One channel's id, URL, name, images, subscriber count, nullable videos tab and description,
 * empty by default.
 */
package dev.local.streamlet

import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler

data class ChannelData(
    val id: String,
    val url: String,
    val name: String,
    val avatar: String,
    val banner: String,
    val subscribers: Long,
    val videosTab: ListLinkHandler?,
    val description: String = "",
)
