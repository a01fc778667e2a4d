/*
 * View models launch main-thread coroutines whose non-cancellation errors are printed rather than
 * propagated. dispose cancels everything still running.
 */
package kz.torvelia.core

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class BaseViewModel {
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun launchSafe(block: suspend () -> Unit) {
        scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                // ✅ Job отменен — это нормально, просто пробрасываем выше
                throw e
            } catch (e: Exception) {
                // The error is swallowed, so later launchSafe calls keep working.
                println("🚨 Desktop coroutine error: ${e.message}")
            }
        }
    }

    fun dispose() {
        scope.coroutineContext[Job]?.cancel()
    }
}
