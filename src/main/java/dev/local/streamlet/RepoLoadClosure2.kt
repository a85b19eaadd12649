package dev.local.streamlet

import kotlinx.coroutines.CoroutineScope

import org.schabi.newpipe.extractor.stream.StreamInfo

internal class RepoLoadClosure2(private val url: String) : suspend (CoroutineScope) -> StreamInfo {
    override suspend fun invoke(scope: CoroutineScope): StreamInfo = StreamInfo.getInfo(Repo.yt, url)
}
