package ma.inar.app.service

import kotlinx.coroutines.CoroutineScope

/** Runs the given block inside the launched coroutine. */
internal class LaunchAwakeBlock(private val block: suspend () -> Unit) {

    /**
     * Runs block directly, so the caller suspends until block finishes.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        block()
    }
}
