/*
 * Sends a pending delivery write as a JSON POST to the operations backend through the
 * session-specific API and returns the parsed fulfillment result wrapped in a Result. Each attempt
 * gets a request id and a start time, so diagnostics are recorded whether the call throws or
 * completes. Non-success statuses become exceptions, with 401 raised as a session-expiry event.
 * The outer catch turns everything except cancellation into a failed Result, and marks the offline
 * queue offline when the failure is a transient network error.
 */
package kz.torvelia.core.operations

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.cancellation.CancellationException
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.parseBackendError

suspend fun OptioOperationsApi.fulfillDelivery(
    body: JsonObject,
    session: OptioCoreSessionSnapshot,
    command: PendingDeliveryWrite,
): Result<OperationDeliveryFulfillmentDto> {
    val api = forSession(session)
    val path = path(command)
    val method = HttpMethod.Post
    return try {
        // A missing session throws IllegalStateException, which the final catch returns as a
        // failed Result instead of propagating it.
        val requestSession = api.requestSession() ?: error("Session token is missing")
        val token = requestSession.token
        val requestId = nextOperationRequestId()
        val startedAt = getPlatformTimeMillis()
        val requestResponse = try {
            api.client.request {
                url(api.normalizedBaseUrl + path)
                this.method = method
                contentType(ContentType.Application.Json)
                optioAppHeaders(requestId)
                bearerAuth(token)
                // Attaching the session here lets the 401 branch read it back from the response's
                // request to build the expiry event.
                attributes.put(requestSessionKey, requestSession)
                setBody(body)
            }
        } catch (exception: Throwable) {
            // Failed requests are still recorded with their elapsed time before rethrowing
            OperationsApiDiagnostics.record(
                method.value,
                path,
                null,
                getPlatformTimeMillis() - startedAt,
                null,
                requestId,
                errorMessage = exception.message ?: exception::class.simpleName,
            )
            throw exception
        }
        recordApiDiagnostic(requestResponse, method.value, path, startedAt, requestId)
        if (!requestResponse.status.isSuccess()) {
            val details = parseBackendError(requestResponse.bodyAsText(), requestResponse.status.value)
            // A 401 takes precedence, so the backend details parsed above are not used for that
            // status.
            if (requestResponse.status.value == 401) {
                throw OptioSessionExpiryEvents.forRequestSession(
                    requestResponse.request.attributes.getOrNull(requestSessionKey)
                )
            }
            throw BackendApiException(details = details)
        }
        val parsedBody = requestResponse.body<OperationDeliveryFulfillmentDto>()
        Result.success(parsedBody)
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: ClientRequestException) {
        Result.failure(exception.toOperationFailure())
    } catch (exception: ServerResponseException) {
        Result.failure(exception.toOperationFailure())
    } catch (exception: Throwable) {
        // Only transient network failures mark the queue offline; any other failure is returned
        // without changing that state.
        if (isTransientNetworkFailure(exception)) {
            OfflineSyncQueue.markOnline(false)
        }
        Result.failure(exception)
    }
}
