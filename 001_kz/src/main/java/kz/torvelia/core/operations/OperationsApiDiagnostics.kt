/*
 * Keeps an in-memory, observable log of recent operations API requests for diagnostics. record
 * prepends one entry per call and clear empties the log. Collectors of state receive each new list
 * as it is assigned.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kz.torvelia.core.getPlatformTimeMillis

object OperationsApiDiagnostics {
    private val _state = MutableStateFlow<List<OperationApiRequestDiagnostic>>(emptyList())
    val state: StateFlow<List<OperationApiRequestDiagnostic>> = _state.asStateFlow()

    fun clear() {
        _state.value = emptyList()
    }

    /**
     * Each call builds a fresh list instead of mutating the old one, so StateFlow sees a new value
     * and emits it.
     */
    fun record(
        method: String,
        path: String,
        statusCode: Int? = null,
        durationMs: Long,
        responseBytes: Long? = null,
        requestId: String = "",
        errorId: String = "",
        errorMessage: String? = null
    ) {
        val item = OperationApiRequestDiagnostic(
            method = method,
            path = path,
            statusCode = statusCode,
            durationMs = durationMs,
            responseBytes = responseBytes,
            capturedAt = getPlatformTimeMillis(),
            requestId = requestId,
            errorId = errorId,
            errorMessage = errorMessage?.take(180)
        )
        // Newest first, at most 40 entries kept
        _state.update { listOf(item) + it.take(39) }
    }
}
