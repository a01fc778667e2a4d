/*
 * Fetches a backend path as raw bytes over GET, sending the app headers, a fresh request id, a
 * bearer token and the caller's session snapshot. Every attempt records a diagnostic. A successful
 * status returns the body, a 401 throws a session-expiry event and any other status throws a
 * BackendApiException. Only a transient network failure on the first attempt waits and tries
 * again, and every outcome except cancellation comes back as a Result.
 */
package kz.torvelia.core.operations

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.isSuccess

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.parseBackendError

/** Retries once on transient network failure. */
internal suspend fun OptioOperationsApi.getBytesWithRetry(
    path: String,
    token: String,
    session: OptioCoreSessionSnapshot,
): Result<ByteArray> = try {
    val bytes: ByteArray = run retry@{
        var lastError: Throwable? = null
        // Attempts are numbered 0 and 1, so only attempt 0 can lead to a retry and at most two
        // requests are sent.
        repeat(2) { attempt ->
            try {
                // A new id per attempt keeps the retry's diagnostics apart from those of the first
                // request.
                val requestId = nextOperationRequestId()
                val startedAt = getPlatformTimeMillis()
                val execution = try {
                    client.get("$normalizedBaseUrl$path") {
                        optioAppHeaders(requestId)
                        bearerAuth(token)
                        // The snapshot travels on the request so the 401 branch can read it back
                        // from execution.request.attributes.
                        attributes.put(requestSessionKey, session)
                    }
                } catch (error: Throwable) {
                    // The request never produced a response, so the failure is recorded here.
                    OperationsApiDiagnostics.record(
                        "GET",
                        path,
                        null,
                        getPlatformTimeMillis() - startedAt,
                        null,
                        requestId,
                        errorMessage = error.message ?: error::class.simpleName,
                    )
                    // Rethrowing lets the catch below decide whether to retry.
                    throw error
                }
                recordApiDiagnostic(execution, "GET", path, startedAt, requestId)
                return@retry if (execution.status.isSuccess()) {
                    execution.body<ByteArray>()
                } else {
                    // The body is read as text only on failure and is passed with the numeric
                    // status to parseBackendError.
                    val bodyText = execution.bodyAsText()
                    val backendError = parseBackendError(bodyText, execution.status.value)
                    if (execution.status.value == 401) {
                        throw OptioSessionExpiryEvents.forRequestSession(execution.request.attributes.getOrNull(requestSessionKey))
                    }
                    throw BackendApiException(backendError)
                }
            } catch (e: Throwable) {
                // Exceptions thrown by the status branches also land here, so they are retried
                // only if isTransientNetworkFailure accepts them.
                if (isTransientNetworkFailure(e) && attempt != 1) {
                    lastError = e
                    delay(350)
                } else {
                    throw e
                }
            }
        }
        throw lastError ?: IllegalStateException("GET request retry failed")
    }
    Result.success(bytes)
} catch (e: CancellationException) {
    // Cancellation is rethrown so that coroutine cancellation is never wrapped as a Result
    // failure.
    throw e
} catch (e: ClientRequestException) {
    // Ktor's 4xx and 5xx response exceptions are mapped through toOperationFailure.
    Result.failure(toOperationFailure(e))
} catch (e: ServerResponseException) {
    Result.failure(toOperationFailure(e))
} catch (e: Throwable) {
    // A transient failure that survived the retry means the backend is unreachable.
    if (isTransientNetworkFailure(e)) {
        OfflineSyncQueue.markOnline(false)
    }
    Result.failure(e)
}
