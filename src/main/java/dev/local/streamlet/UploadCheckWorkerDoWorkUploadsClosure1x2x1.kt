package dev.local.streamlet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class UploadCheckWorkerDoWorkUploadsClosure1x2x1(
    private val gate: Semaphore,
    private val worker: UploadCheckWorker,
    private val channel: SavedChannel
) : suspend (CoroutineScope) -> List<UploadCheckWorker.Upload> {

    override suspend fun invoke(scope: CoroutineScope): List<UploadCheckWorker.Upload> = gate.withPermit {
        // egy hibas/eltunt csatorna nem allitja meg az osszes tobbit
        runCatching { worker.fetchFeed(channel.id) }.getOrDefault(emptyList())
    }
}
