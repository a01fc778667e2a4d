/*
 * Shared helpers for the operations HTTP client: they stamp requests with app headers and a
 * generated request id, record per-response diagnostics, turn error responses into backend or
 * session-expiry failures, retry a GET once on transient network errors, and build encoded query
 * strings and paths. A session snapshot stored as a request attribute links a failed response back
 * to the session that sent it, and discardStaleRead rejects successful reads finished after that
 * session was replaced. Payment and cash helpers decide Kaspi receipt handling and offline retry
 * queueing.
 */
package kz.torvelia.core.operations

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.encodeURLParameter
import io.ktor.util.AttributeKey
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import kz.torvelia.core.createJsonConfig
import kz.torvelia.core.getPlatform
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.platformBackendBaseUrl
import kz.torvelia.core.platformClientBuild
import kz.torvelia.core.platformClientVersion
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.isSessionExpiredBackendError
import kz.torvelia.core.i18n.parseBackendError

private const val MAX_API_DIAGNOSTICS = 40
private const val SLOW_API_THRESHOLD_MS = 1_000L

internal val operationsJson: Json = createJsonConfig()

// Session snapshot attached to a request; read back when a failed response reports an expired session.
internal val requestSessionKey = AttributeKey<OptioCoreSessionSnapshot>("OptioRequestSession")

private const val REQUEST_ID_HEADER = "X-Request-Id"
private const val ERROR_ID_HEADER = "X-Error-Id"

/**
 * Compares by reference with !==, so a new snapshot instance counts as a session change even if
 * its contents are equal. Failures pass through unchanged.
 */
internal fun <T> Result<T>.discardStaleRead(session: OptioCoreSessionSnapshot): Result<T> =
    if (isSuccess && OptioCoreSessionStore.snapshot.value !== session) {
        Result.failure(OptioSessionChangedException())
    } else {
        this
    }

/**
 * startedAt must come from getPlatformTimeMillis for the elapsed time to be valid. The server's
 * request id wins over the client one. A missing Content-Length gives null bytes, and a missing
 * error id gives an empty string.
 */
internal fun HttpResponse.recordApiDiagnostic(method: String, path: String, startedAt: Long, requestId: String) {
    OperationsApiDiagnostics.record(
        method = method,
        path = path,
        status = status.value,
        elapsedMs = getPlatformTimeMillis() - startedAt,
        responseBytes = headers[HttpHeaders.ContentLength]?.toLongOrNull(),
        requestId = headers[REQUEST_ID_HEADER] ?: requestId,
        errorId = headers[ERROR_ID_HEADER].orEmpty()
    )
}

/**
 * Makes at most two attempts. A transient failure on attempt 0 waits 350 ms and retries. A failure
 * on attempt 1, or any non-transient error, is rethrown at once. Because the function is inline,
 * return block() exits the whole function.
 */
private suspend inline fun <T> retryTransientGet(block: () -> T): T {
    var lastError: Throwable? = null
    repeat(2) { attempt ->
        try {
            return block()
        } catch (error: Throwable) {
            if (!error.isTransientNetworkFailure() || attempt == 1) throw error
            lastError = error
            delay(350)
        }
    }
    throw lastError ?: IllegalStateException("GET request retry failed")
}

/**
 * Classifies by text, not exception type. For example, a SocketTimeoutException matches on its
 * type name. A cause whose message contains "connection reset" matches on the lowercased
 * signature, which joins the error's message, the cause's message and the cause's type name.
 */
internal fun Throwable.isTransientNetworkFailure(): Boolean {
    if (this is CancellationException || this is OptioSessionExpiredException) return false
    val typeName = this::class.simpleName ?: ""
    val signature = listOfNotNull(
        message,
        cause?.message,
        cause?.let { it::class.simpleName }
    ).joinToString(" ").lowercase()
    return typeName.contains("Timeout", ignoreCase = true) ||
        typeName.contains("Connect", ignoreCase = true) ||
        signature.contains("connect timeout") ||
        signature.contains("timeout") ||
        signature.contains("timed out") ||
        signature.contains("connection reset") ||
        signature.contains("connection refused")
}

internal suspend fun ClientRequestException.toOperationFailure(): Throwable =
    response.toOperationFailure()

internal suspend fun ServerResponseException.toOperationFailure(): Throwable =
    response.toOperationFailure()

/**
 * Reads the whole body before classifying. A 401, or a body parsed as session-expired, becomes an
 * expiry event for the session attached to the request; that session may be absent. Every other
 * status becomes a BackendApiException.
 */
internal suspend fun HttpResponse.toOperationFailure(): Throwable {
    val errorDetails = parseBackendError(bodyAsText(), status.value)
    return if (status.value == 401 || isSessionExpiredBackendError(errorDetails)) {
        OptioSessionExpiryEvents.forRequestSession(request.attributes.getOrNull(requestSessionKey))
    } else {
        BackendApiException(errorDetails)
    }
}

internal fun HttpRequestBuilder.optioAppHeaders(requestId: String? = null) {
    header("X-Optio-Platform", optioClientPlatform())
    header("X-Optio-Build", platformClientBuild().toString())
    header("X-Optio-Version", platformClientVersion())
    // A null or blank id leaves the header out.
    requestId?.takeIf { it.isNotBlank() }?.let { header(REQUEST_ID_HEADER, it) }
}

/**
 * Joins the lowercased platform, the current millis in base 36 and the last 8 base-36 digits of a
 * random unsigned long, as in client-android-<time>-<entropy>.
 */
internal fun nextOperationRequestId(): String {
    val entropy = Random.nextLong().toULong().toString(36).takeLast(8)
    return "client-${optioClientPlatform()}-${getPlatformTimeMillis().toString(36)}-$entropy"
}

/**
 * Matches substrings of the lowercased platform name. Anything that is neither android nor ios is
 * reported as desktop.
 */
private fun optioClientPlatform(): String {
    val name = getPlatform().name.lowercase()
    return when {
        name.contains("android") -> "android"
        name.contains("ios") -> "ios"
        else -> "desktop"
    }
}

/**
 * Removes surrounding whitespace and every trailing slash, so paths that start with / join without
 * a double slash.
 */
fun normalizeOperationsBaseUrl(baseUrl: String): String = baseUrl.trim().trimEnd('/')

/**
 * Null pairs are skipped, and keys and values are URL-encoded. With no pairs it returns an empty
 * string, so callers can append the result unconditionally.
 */
fun queryString(vararg params: Pair<String, String>?): String {
    val query = params
        .filterNotNull()
        .joinToString("&") { (key, value) -> "${key.encodeURLParameter()}=${value.encodeURLParameter()}" }
    return if (query.isBlank()) "" else "?$query"
}

/**
 * Null or blank text filters are dropped after trimming. Flags are sent only when true, and limit
 * is clamped to 1..500, so 0 becomes 1 and 1000 becomes 500.
 */
internal fun debtorsReportQueryString(
    periodFrom: String? = null,
    periodTo: String? = null,
    branchId: String? = null,
    customerId: String? = null,
    responsibleSalesRep: String? = null,
    overdueOnly: Boolean = false,
    creditLimitExceededOnly: Boolean = false,
    agingBucket: String? = null,
    limit: Int? = null
): String = queryString(
    periodFrom?.trim()?.takeIf { it.isNotBlank() }?.let { "periodFrom" to it },
    periodTo?.trim()?.takeIf { it.isNotBlank() }?.let { "periodTo" to it },
    branchId?.trim()?.takeIf { it.isNotBlank() }?.let { "branchId" to it },
    customerId?.trim()?.takeIf { it.isNotBlank() }?.let { "customerId" to it },
    responsibleSalesRep?.trim()?.takeIf { it.isNotBlank() }?.let { "responsibleSalesRep" to it },
    if (overdueOnly) "overdueOnly" to "true" else null,
    if (creditLimitExceededOnly) "creditLimitExceededOnly" to "true" else null,
    agingBucket?.trim()?.takeIf { it.isNotBlank() }?.let { "agingBucket" to it },
    limit?.coerceIn(1, 500)?.let { "limit" to it.toString() }
)

/**
 * Encoding the trimmed value keeps an id containing a slash inside a single path segment.
 */
fun String.pathSegment(): String = trim().encodeURLParameter()

fun verifiedKaspiReceiptPath(paymentId: String): String =
    "/api/payments/kaspi/${paymentId.pathSegment()}/receipt"

/**
 * Trimmed, case-insensitive match on the main method or on any split part. Parts with a zero or
 * negative amount are ignored.
 */
fun OperationCreateSalesReceiptRequest.usesKaspiPayment(): Boolean =
    paymentMethod.trim().uppercase() in setOf("KASPI", "KASPI_QR", "QR") ||
        paymentParts.any { part ->
            part.amountTenge > 0 && part.paymentMethod.trim().uppercase() in setOf("KASPI", "KASPI_QR", "QR")
        }

fun shouldQueueCashOperationForRetry(
    request: OperationCreateCashOperationRequest,
    reason: String
): Boolean {
    // Refund and return types are never queued, whatever the reason. All other types defer to the
    // offline queue's reason check.
    val immediateOnly = setOf("REFUND", "RETURN", "RETURN_CASH", "SALE_RETURN")
    return request.operationType.trim().uppercase() !in immediateOnly && OfflineSyncQueue.shouldQueueForRetry(reason)
}

fun defaultOperationsBackendUrl(): String = platformBackendBaseUrl()
