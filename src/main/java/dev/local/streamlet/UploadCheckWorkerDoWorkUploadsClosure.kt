package dev.local.streamlet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

internal class UploadCheckWorkerDoWorkUploadsClosure(
    private val subs: List<SavedChannel>,
    private val gate: Semaphore,
    private val worker: UploadCheckWorker
) : suspend (CoroutineScope) -> List<Deferred<List<UploadCheckWorker.Upload>>> {
    // Starts one async check per channel that has a non-blank id
    override suspend fun invoke(scope: CoroutineScope): List<Deferred<List<UploadCheckWorker.Upload>>> =
        subs.filter { it.id.isNotBlank() }
            .map { scope.async(block = UploadCheckWorkerDoWorkUploadsClosure1x2x1(gate, worker, it)) }
}
