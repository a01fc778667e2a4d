/*
 * Posts a JSON body for a pending delivery command, scoped to the session snapshot the command was
 * queued under, and decodes a successful reply into the reified type. Every attempt is recorded in
 * the diagnostics, whether it got a response or not. Non-success statuses become session-expiry or
 * backend exceptions. Cancellation is rethrown; every other failure comes back as Result.failure.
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

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.JsonObject

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.parseBackendError

// Sends a pending delivery write as an authenticated POST and wraps the outcome in a Result.
private suspend inline fun <reified T> OptioOperationsApi.deliveryWriteRequest(
    body: JsonObject,
    pendingSession: OptioCoreSessionSnapshot,
    command: PendingDeliveryWrite,
): Result<T> {
    val scoped = forSession(pendingSession)
    val path = this.path(command)
    val method = HttpMethod.Post
    return try {
        // A missing token throws inside the outer try, so the caller receives Result.failure
        // rather than an exception.
        var snapshot = scoped.requestSession() ?: run {
            throw IllegalStateException("Session token is missing")
        }
        val token = snapshot.token
        val requestId = nextOperationRequestId()
        val started = getPlatformTimeMillis()
        val response = try {
            scoped.client.request {
                url(scoped.normalizedBaseUrl + path)
                this.method = method
                contentType(ContentType.Application.Json)
                optioAppHeaders(requestId)
                bearerAuth(token)
                // Tags the request with its snapshot so a 401 can be tied to the session whose
                // token was rejected.
                attributes.put(requestSessionKey, snapshot)
                setBody(body)
            }
        } catch (t: Throwable) {
            // Covers attempts that got no response, so status and body are null and the error
            // falls back to the class name; the rethrow then reaches the outer catches.
            OperationsApiDiagnostics.record(
                method = method.value,
                path = path,
                statusCode = null,
                durationMs = getPlatformTimeMillis() - started,
                responseBytes = null,
                requestId = requestId,
                errorMessage = t.message ?: t::class.simpleName,
            )
            throw t
        }
        recordApiDiagnostic(response, method.value, path, started, requestId)
        if (!response.status.isSuccess()) {
            // The error body is read before the 401 check; a 401 raises the session-expiry
            // exception and any other status throws the parsed backend error.
            val text = response.bodyAsText()
            val backendError = parseBackendError(text, response.status.value)
            if (response.status.value == 401) {
                throw OptioSessionExpiryEvents.forRequestSession(
                    response.request.attributes.getOrNull(requestSessionKey),
                )
            }
            throw BackendApiException(backendError)
        }
        Result.success(response.body<T>())
    } catch (t: CancellationException) {
        throw t
    } catch (e: ClientRequestException) {
        Result.failure(e.toOperationFailure())
    } catch (e: ServerResponseException) {
        Result.failure(e.toOperationFailure())
    } catch (t: Throwable) {
        // Transient network failures also mark the offline sync queue as offline before the
        // failure is returned.
        if (t.isTransientNetworkFailure()) OfflineSyncQueue.markOnline(false)
        Result.failure(t)
    }
}
