/*
 * Posts a JSON payment payload for a pending delivery write to the session's backend and returns
 * the decoded payment DTO as a Result. Every attempt is recorded in OperationsApiDiagnostics, even
 * when no response arrives. Non-success statuses are thrown: a 401 becomes a session-expiry event,
 * and any other status becomes a BackendApiException. The outer catches turn everything except
 * cancellation into Result.failure.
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

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.JsonObject

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.parseBackendError

internal suspend fun OptioOperationsApi.postOperationPayment(
    body: JsonObject,
    session: OptioCoreSessionSnapshot,
    command: PendingDeliveryWrite,
): Result<OperationClientPaymentDto> {
    val api = forSession(session)
    val path = path(command)
    val httpMethod = HttpMethod.Post
    return try {
        // A missing request session makes checkNotNull throw IllegalStateException, which the last
        // catch returns as a failure.
        val requestSession = checkNotNull(api.requestSession()) { "Session token is missing" }
        val token = requestSession.token
        val requestId = nextOperationRequestId()
        val startedAt = getPlatformTimeMillis()
        val response = try {
            api.client.request(api.normalizedBaseUrl + path) {
                method = httpMethod
                contentType(ContentType.Application.Json)
                optioAppHeaders(requestId)
                bearerAuth(token)
                // Attaching the session lets the 401 branch read back, from
                // response.request.attributes, exactly which session sent this request.
                attributes.put(requestSessionKey, requestSession)
                setBody(body)
            }
        } catch (error: Throwable) {
            // Requests that never produced a response are still recorded before rethrowing.
            val message = error.message ?: error::class.simpleName
            OperationsApiDiagnostics.record(
                httpMethod.value,
                path,
                null,
                getPlatformTimeMillis() - startedAt,
                null,
                requestId,
                errorMessage = message,
            )
            throw error
        }
        // This runs before the status check, so error responses are logged as well.
        response.recordApiDiagnostic(method = httpMethod.value, path = path, startedAt = startedAt, requestId = requestId)
        if (!response.status.isSuccess()) {
            val text = response.bodyAsText()
            val details = parseBackendError(text, response.status.value)
            // A 401 throws a session-expiry event for the session stored on the request instead of
            // the parsed backend error.
            if (response.status.value == 401) {
                throw OptioSessionExpiryEvents.forRequestSession(
                    response.request.attributes.getOrNull(requestSessionKey)
                )
            }
            throw BackendApiException(details)
        }
        Result.success(response.body<OperationClientPaymentDto>())
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: ClientRequestException) {
        Result.failure(error.toOperationFailure())
    } catch (error: ServerResponseException) {
        Result.failure(error.toOperationFailure())
    } catch (error: Throwable) {
        // Backend exceptions thrown above also land here, but only transient network failures mark
        // the queue offline.
        if (isTransientNetworkFailure(error)) {
            OfflineSyncQueue.markOnline(false)
        }
        Result.failure(error)
    }
}
