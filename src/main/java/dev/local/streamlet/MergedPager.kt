package dev.local.streamlet

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * 여러 [Pager] 를 페이지 단위로 **순환**하며 일부 child 의 "다음 페이지" 를 동시에 fetch 해
 * 한 번의 loadMore 호출로 영상을 섞는다.
 *
 * [loadMore] 1회당: 콘텐츠가 남은 child 들 중 [groupSize] 개를 커서로 순환 선택 → 병렬 fetch
 * → 인덱스가 같은 항목끼리 라운드로빈 인터리빙. 커서가 계속 전진하므로 다음 호출에는 다른
 * child 묶음이 선택된다. 모든 child 가 소진되면 exhausted 가 된다.
 */
class MergedPager(
    private val children: List<Pager>,
    private val sortNewestFirst: Boolean = false,
    /** 한 loadMore 에서 함께 끌어올 채널 수. 클수록 다양하지만 네트워크 요청이 늘어난다. */
    private val groupSize: Int = children.size.coerceAtLeast(1),
    /** 동시에 진행할 수 있는 child fetch 개수 상한 (최소 1). */
    maxConcurrent: Int = DEFAULT_CONCURRENCY,
    /** 각 페이지 결과를 무작위로 섞는다. */
    private val shuffleEachPage: Boolean = false,
    /** Shorts (url with /shorts/) longer than 60 s are dropped from each page. */
    private val pruneLongShorts: Boolean = false,
) : Pager {

    /** 다음 loadMore 가 groupSize 개를 뽑기 시작할 child 인덱스 (라운드로빈 커서). */
    private var cursor = 0

    /** 동시 fetch 개수 상한. */
    private val gate = Semaphore(maxConcurrent.coerceAtLeast(1))

    /**
     * With no children, all() is true, so an empty pager reports exhausted at once.
     */
    override val exhausted: Boolean get() = children.all { it.exhausted }

    override suspend fun loadMore(): List<VideoItem> = coroutineScope {
        val contents = children.filter { !it.exhausted }
        if (contents.isEmpty()) return@coroutineScope emptyList()
        // 소진된 child 는 건너뛴다. groupSize 개를 커서로 순환 선택해 한 채널이 독점하지 않게 한다.
        val selected = if (contents.size <= groupSize) {
            contents
        } else {
            // The cursor wraps over the live children only, so as children run out the same cursor
            // lands on a different child. Example: 5 live, groupSize 2, cursor 4 picks indexes 4
            // and 0.
            val start = cursor % contents.size
            List(groupSize) { contents[(start + it) % contents.size] }
        }
        cursor += selected.size

        // 선택된 child 들의 다음 페이지를 동시에 fetch (각각 실패 격리). 각 fetch 는
        // gate 슬롯이 열릴 때까지 기다렸다가 들어간다.
        val pages = selected.map { child ->
            async {
                gate.acquire()
                try {
                    // A failing child yields an empty page rather than failing the whole load.
                    runCatching { child.loadMore() }.getOrDefault(emptyList())
                } finally {
                    gate.release()
                }
            }
        }.map { it.await() }

        // 각 child 의 같은 인덱스 항목을 라운드로빈으로 차례로 배치(공정한 인터리빙).
        // 한 child 가 일찍 끝나도 나머지가 계속 기여한다.
        val maxLen = pages.maxOfOrNull { it.size } ?: 0
        val merged = ArrayList<VideoItem>()
        // Example: pages [a1, a2] and [b1] merge as a1, b1, a2.
        for (i in 0 until maxLen) {
            for (page in pages) page.getOrNull(i)?.let { merged += it }
        }
        // Pruning can empty this page while children still have content, so an empty result does
        // not mean exhausted.
        if (pruneLongShorts) merged.removeAll { "/shorts/" in it.url && it.durationSec > 60 }
        when {
            // Sorting and shuffling are exclusive. When both are set, only the sort runs.
            sortNewestFirst -> if (merged.size > 1) merged.sortByDescending { it.uploadedAtMs }
            // 각 loadMore 마다 이번 페이지 안에서 치우침을 없앤다 (소스 간 interleave 과 별개).
            shuffleEachPage -> merged.shuffle()
        }
        merged
    }

    private companion object {
        /** 기본 동시 fetch 상한. */
        const val DEFAULT_CONCURRENCY = 6
    }
}
