/*
 * Sends a JSON delivery-trip body as an authenticated POST for one session snapshot and returns
 * the decoded DeliveryTripDto inside a Result. Each attempt is timed and recorded to diagnostics,
 * whether or not a response arrives. Non-success statuses become thrown backend or session-expiry
 * errors, and every failure except coroutine cancellation is returned as Result.failure.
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

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.serialization.json.JsonObject

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.parseBackendError

internal suspend fun OptioOperationsApi.postDeliveryTrip(
    body: JsonObject,
    session: OptioCoreSessionSnapshot,
    command: PendingDeliveryWrite,
): Result<DeliveryTripDto> {
    val api = forSession(session)
    val path = path(command)
    val httpMethod = HttpMethod.Post
    return try {
        // A missing session makes error() throw an IllegalStateException, which the final catch
        // turns into a failure before any request or diagnostic happens.
        val requestSession = api.requestSession() ?: error("Session token is missing")
        val token = requestSession.token
        val requestId = nextOperationRequestId()
        // The start time is taken right before the call, so both diagnostic paths measure only the
        // request itself.
        val startedAt = getPlatformTimeMillis()
        val response = try {
            api.client.request(api.normalizedBaseUrl + path) {
                method = httpMethod
                contentType(ContentType.Application.Json)
                optioAppHeaders(requestId)
                bearerAuth(token)
                // The session is stored on the request so the 401 branch can read back exactly the
                // session this request used.
                attributes.put(requestSessionKey, requestSession)
                setBody(body)
            }
        } catch (error: Throwable) {
            // Requests that never got a response are still recorded before the failure propagates
            OperationsApiDiagnostics.record(
                httpMethod.value,
                path,
                null,
                getPlatformTimeMillis() - startedAt,
                null,
                requestId,
                errorMessage = error.message ?: error::class.simpleName,
            )
            throw error
        }
        recordApiDiagnostic(response, httpMethod.value, path, startedAt, requestId)
        if (!response.status.isSuccess()) {
            val details = parseBackendError(response.bodyAsText(), response.status.value)
            // An unauthorized response expires the session the request was sent with
            if (response.status.value == 401) {
                throw OptioSessionExpiryEvents.forRequestSession(
                    response.request.attributes.getOrNull(requestSessionKey)
                )
            }
            throw BackendApiException(details)
        }
        Result.success(response.body<DeliveryTripDto>())
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown before the generic Throwable catch, so a cancelled coroutine is
        // never swallowed into a failure result.
        throw cancelled
    } catch (error: ClientRequestException) {
        Result.failure(error.toOperationFailure())
    } catch (error: ServerResponseException) {
        Result.failure(error.toOperationFailure())
    } catch (error: Throwable) {
        // Only transient network errors switch the offline queue to offline; other failures leave
        // its state unchanged.
        if (isTransientNetworkFailure(error)) {
            OfflineSyncQueue.markOnline(false)
        }
        Result.failure(error)
    }
}
