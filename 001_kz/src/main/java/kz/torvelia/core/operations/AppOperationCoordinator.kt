/*
 * Runs long operations one at a time under a single mutex and publishes the active one as a
 * StateFlow for observers; callers waiting on the lock suspend without changing the state.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.getPlatformTimeMillis

object AppOperationCoordinator {
    private val operationMutex = Mutex()
    private val _state = MutableStateFlow(AppOperationState())

    val state: StateFlow<AppOperationState> = _state.asStateFlow()

    suspend fun <T> runBlockingOperation(
        operation: BlockingOperation,
        message: String,
        block: suspend () -> T
    ): T = operationMutex.withLock {
        _state.value = AppOperationState(
            operation = operation,
            message = message,
            startedAt = getPlatformTimeMillis()
        )

        try {
            block()
        } finally {
            // Placed in finally, so a block that throws or is cancelled still resets the state to
            // idle.
            _state.value = AppOperationState()
        }
    }

    fun clear() {
        _state.value = AppOperationState()
    }
}
