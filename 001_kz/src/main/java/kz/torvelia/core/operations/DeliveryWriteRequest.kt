/*
 * Sends one pending delivery write as an authenticated JSON POST for a captured session and
 * returns the parsed movement document as a Result. It resolves a session-bound API and path,
 * takes a token snapshot, and records a diagnostic for every attempt, whether it failed or
 * succeeded. Non-success replies become backend or session-expiry errors. Cancellation is
 * rethrown, and every other failure is returned as Result.failure.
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
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonObject
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.parseBackendError

/**
 * Commits one queued delivery write through the core operation writer.
 * The JsonObject is sent as the outgoing HTTP body.
 */
internal class DeliveryWriteRequest(
    private val api: OptioOperationsApi,
    private val session: OptioCoreSessionSnapshot,
    private val command: PendingDeliveryWrite,
) {
    suspend operator fun invoke(body: JsonObject): Result<OperationMovementDocumentDto> {
        val sessionApi = api.forSession(session)
        val path = api.path(command)
        val method = HttpMethod.Post
        return try {
            // A null snapshot raises IllegalStateException through error(). The final Throwable
            // branch catches it and returns it as a failure.
            val snapshot = sessionApi.requestSession()
                ?: error("Session token is missing")
            val token = snapshot.token
            val requestId = nextOperationRequestId()
            val startedAtMillis = getPlatformTimeMillis()
            val response = runCatching {
                sessionApi.client.request(sessionApi.normalizedBaseUrl + path) {
                    this.method = method
                    contentType(ContentType.Application.Json)
                    optioAppHeaders(requestId)
                    bearerAuth(token)
                    // Attaching the snapshot to the request lets the 401 branch read back the
                    // exact session that sent it, rather than whatever session is current later.
                    attributes.put(requestSessionKey, snapshot)
                    setBody(body)
                }
            }.getOrElse { error ->
                OperationsApiDiagnostics.record(
                    method = method.value,
                    path = path,
                    statusCode = null,
                    durationMs = getPlatformTimeMillis() - startedAtMillis,
                    null,
                    requestId = requestId,
                    errorMessage = error.message ?: error::class.simpleName,
                )
                // The diagnostic is already recorded with a null status, so rethrowing only hands
                // classification to the outer catch blocks.
                throw error
            }
            // Recording happens before the status check, so 4xx and 5xx replies are logged too.
            response.recordApiDiagnostic(method.value, path, startedAtMillis, requestId)
            if (!response.status.isSuccess()) {
                val payload = response.bodyAsText()
                val error = parseBackendError(payload, response.status.value)
                // A 401 reply throws the session-expiry event instead of the parsed backend error.
                if (response.status.value == HttpStatusCode.Unauthorized.value) {
                    throw OptioSessionExpiryEvents.forRequestSession(
                        response.request.attributes.getOrNull(requestSessionKey)
                    )
                }
                throw BackendApiException(error)
            }
            Result.success(response.body<OperationMovementDocumentDto>())
        } catch (error: CancellationException) {
            throw error
        } catch (error: ClientRequestException) {
            Result.failure(error.toOperationFailure())
        } catch (error: ServerResponseException) {
            Result.failure(error.toOperationFailure())
        } catch (error: Throwable) {
            // For example, a dropped connection marks the queue offline before the failure is
            // returned.
            if (isTransientNetworkFailure(error)) OfflineSyncQueue.markOnline(false)
            Result.failure(error)
        }
    }
}
