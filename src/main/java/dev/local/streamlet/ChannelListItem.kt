package dev.local.streamlet

/** UI model for a channel row in a list. */
data class ChannelListItem(
    val name: String,
    val url: String,
    val avatar: String,
    val subscribers: Long,
    val videoCount: Long,
    val description: String,
)
