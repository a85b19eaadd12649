package dev.local.streamlet

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Mixes two [Pager]s so results stay ~[primaryShare] from [primary] and the rest from
 * [secondary]. Batches are shuffled.
 */
class BiasedPager(
    private val primary: Pager,
    private val secondary: Pager,
    private val primaryShare: Double = 0.7
) : Pager {

    override val exhausted: Boolean
        get() = primary.exhausted && secondary.exhausted

    /**
     * Both sources load concurrently. Failures are captured so one source can't cancel the other.
     */
    override suspend fun loadMore(): List<VideoItem> = coroutineScope {
        val primaryDeferred = async { runCatching { primary.loadMore() } }
        val secondaryDeferred = async { runCatching { secondary.loadMore() } }
        val primaryResult = primaryDeferred.await()
        val secondaryResult = secondaryDeferred.await()
        // One failing source still leaves the other's results; both failing is an error to show.
        if (primaryResult.isFailure && secondaryResult.isFailure) throw primaryResult.exceptionOrNull()!!
        val main = primaryResult.getOrDefault(emptyList())
        var minor = secondaryResult.getOrDefault(emptyList())

        // Cap secondary so it doesn't dominate the primary share.
        if (main.isNotEmpty()) {
            // Secondary is capped near (1 - primaryShare) / primaryShare of the primary count,
            // with at least one item: 10 primary items at 0.7 allow 4. With no primary items, the
            // secondary batch passes uncapped.
            minor = if (minor.isEmpty()) emptyList()
            else minor.take(((main.size * (1 - primaryShare) / primaryShare).toInt())
                .coerceAtLeast(1))
        }

        (main + minor).distinctBy { it.url }.shuffled()
    }
}
