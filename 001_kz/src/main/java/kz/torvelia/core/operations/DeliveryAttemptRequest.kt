/*
 * Sends one POST with a JSON body for a pending delivery write and wraps the result as a Result of
 * OperationDeliveryAttemptDto. The session-scoped API and the path come from the command. Each
 * call gets its own request id and start time, and is recorded in diagnostics whether or not a
 * response arrives. Non-success statuses become thrown errors, and the outer catch blocks turn
 * them into failures. Cancellation alone escapes as an exception.
 */
package kz.torvelia.core.operations

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.CancellationException
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.parseBackendError

class DeliveryAttemptRequest(
    private val api: OptioOperationsApi,
    private val session: OptioCoreSessionSnapshot,
    private val command: PendingDeliveryWrite
) {
    suspend operator fun invoke(body: JsonObject): Result<OperationDeliveryAttemptDto> {
        val sessionApi = api.forSession(session)
        val path = api.path(command)
        val httpMethod = HttpMethod.Post
        return try {
            // A missing session throws IllegalStateException here; the last catch returns it as a
            // failure.
            val requestSession = sessionApi.requestSession() ?: error("Session token is missing")
            val token = requestSession.token
            val requestId = nextOperationRequestId()
            val startedAt = getPlatformTimeMillis()
            val response = try {
                sessionApi.client.request(sessionApi.normalizedBaseUrl + path) {
                    method = httpMethod
                    contentType(ContentType.Application.Json)
                    optioAppHeaders(requestId)
                    bearerAuth(token)
                    // The session is stored on the request so the 401 branch can read it back from
                    // the response.
                    attributes.put(requestSessionKey, requestSession)
                    setBody(body)
                }
            } catch (error: Throwable) {
                // Requests that never produced a response are still recorded for diagnostics.
                OperationsApiDiagnostics.record(
                    httpMethod.value,
                    path,
                    null,
                    getPlatformTimeMillis() - startedAt,
                    null,
                    requestId,
                    errorMessage = error.message ?: error::class.simpleName
                )
                // Rethrown so the outer catch blocks classify it after it has been logged.
                throw error
            }
            recordApiDiagnostic(response, httpMethod.value, path, startedAt, requestId)
            if (!response.status.isSuccess()) {
                // The error body is read before the 401 check, so it is consumed even when the
                // error it parses goes unused.
                val details = parseBackendError(response.bodyAsText(), response.status.value)
                if (response.status.value == 401) {
                    // This throwable is also caught by the final catch and returned as a failure,
                    // not thrown to the caller.
                    throw OptioSessionExpiryEvents.forRequestSession(
                        response.request.attributes.getOrNull(requestSessionKey)
                    )
                }
                throw BackendApiException(details)
            }
            Result.success(response.body<OperationDeliveryAttemptDto>())
        } catch (cancelled: CancellationException) {
            // Rethrowing keeps coroutine cancellation from being turned into an ordinary failure.
            throw cancelled
        } catch (error: ClientRequestException) {
            Result.failure(toOperationFailure(error))
        } catch (error: ServerResponseException) {
            Result.failure(toOperationFailure(error))
        } catch (error: Throwable) {
            // Only transient network errors flip the offline queue offline; other errors leave its
            // state untouched.
            if (isTransientNetworkFailure(error)) {
                OfflineSyncQueue.markOnline(false)
            }
            Result.failure(error)
        }
    }
}
