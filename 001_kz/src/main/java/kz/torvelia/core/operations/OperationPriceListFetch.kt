/*
 * Fetches a price list with an authenticated GET, trying at most twice, and returns the outcome as
 * a Result instead of throwing. Each attempt builds a fresh request, logs a diagnostic entry and
 * then either decodes the body or turns the error status into an exception. A transient network
 * failure on the first attempt is retried; any other error, or a failure on the second attempt,
 * goes to the outer handlers. Those handlers rethrow cancellation, map client and server response
 * exceptions, and report offline status for a final transient failure.
 */
package kz.torvelia.core.operations

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.parseBackendError

internal class OperationPriceListFetch(
    private val api: OptioOperationsApi,
    private val path: String,
    private val token: String,
    private val session: OptioCoreSessionSnapshot
) {
    suspend operator fun invoke(): Result<OperationPriceListDto> = try {
        Result.success(run retry@{
            // Two attempts; a transient network failure on the first one is retried after a short pause.
            var lastError: Throwable? = null
            for (attempt in 0 until 2) {
                try {
                    // A new id for each attempt, so a retried call shows up as two separate
                    // diagnostic entries.
                    val requestId = nextOperationRequestId()
                    val startedAt = getPlatformTimeMillis()
                    val response = try {
                        val request = HttpRequestBuilder().apply {
                            url(api.normalizedBaseUrl + path)
                            optioAppHeaders(requestId)
                            bearerAuth(token)
                            // The session snapshot travels with the request, so the 401 branch
                            // reads it back from response.request.
                            attributes.put(requestSessionKey, session)
                        }
                        request.method = HttpMethod.Get
                        HttpStatement(request, api.client).execute()
                    } catch (throwable: Throwable) {
                        // A failure before any response still gets a diagnostic entry, using the
                        // exception message or else its class name, and is rethrown so the retry
                        // check below sees it.
                        OperationsApiDiagnostics.record(
                            method = "GET",
                            path = path,
                            durationMs = getPlatformTimeMillis() - startedAt,
                            requestId = requestId,
                            errorMessage = throwable.message ?: throwable::class.simpleName
                        )
                        throw throwable
                    }
                    recordApiDiagnostic(response, "GET", path, startedAt, requestId)
                    if (response.status.isSuccess()) {
                        return@retry response.body<OperationPriceListDto>()
                    } else {
                        val rawBody = response.bodyAsText()
                        val details = parseBackendError(rawBody, response.status.value)
                        // A 401 is checked before the generic backend error, so an expired session
                        // never surfaces as a BackendApiException.
                        if (response.status.value == 401) {
                            throw OptioSessionExpiryEvents.forRequestSession(
                                response.request.attributes.getOrNull(requestSessionKey)
                            )
                        }
                        throw BackendApiException(
                            details
                        )
                    }
                } catch (error: Throwable) {
                    // Attempt 0 with a transient failure waits 350 ms and loops again; attempt 1
                    // rethrows.
                    if (error.isTransientNetworkFailure() && attempt != 1) {
                        lastError = error
                        delay(350L)
                    } else {
                        throw error
                    }
                }
            }
            throw lastError ?: IllegalStateException("GET request retry failed")
        })
    } catch (cancelled: CancellationException) {
        // Rethrown so coroutine cancellation keeps propagating instead of becoming a failed
        // Result.
        throw cancelled
    } catch (error: ClientRequestException) {
        Result.failure(error.toOperationFailure())
    } catch (error: ServerResponseException) {
        Result.failure(error.toOperationFailure())
    } catch (error: Throwable) {
        // Only a transient failure that survived both attempts marks the queue offline; other
        // errors are wrapped unchanged.
        if (error.isTransientNetworkFailure()) {
            OfflineSyncQueue.markOnline(false)
        }
        Result.failure(error)
    }
}
