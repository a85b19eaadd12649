package dev.local.streamlet

import kotlinx.coroutines.CoroutineScope

internal class RepoSuggestionsClosure2(private val query: String) : suspend (CoroutineScope) -> List<String> {
    override suspend fun invoke(scope: CoroutineScope): List<String> =
        runCatching { Repo.yt.suggestionExtractor.suggestionList(query) }.getOrDefault(emptyList())
}
