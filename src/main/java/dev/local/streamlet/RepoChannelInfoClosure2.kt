package dev.local.streamlet

import kotlinx.coroutines.CoroutineScope

import org.schabi.newpipe.extractor.channel.ChannelInfo

internal class RepoChannelInfoClosure2(private val url: String) : suspend (CoroutineScope) -> ChannelData {
    override suspend fun invoke(scope: CoroutineScope): ChannelData {
        val info = ChannelInfo.getInfo(Repo.yt, url)
        return ChannelData(
            info.id.orEmpty(),
            info.url.orEmpty(),
            info.name.orEmpty(),
            info.avatars.maxByOrNull { it.height }?.url.orEmpty(),
            info.banners.maxByOrNull { it.height }?.url.orEmpty(),
            info.subscriberCount,
            // Prefer the "videos" tab, otherwise fall back to the first tab.
            info.tabs.firstOrNull { "videos" in it.contentFilters } ?: info.tabs.firstOrNull(),
            info.description.orEmpty(),
        )
    }
}
