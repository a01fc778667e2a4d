/*
 * Shared helpers for the operations HTTP client: they stamp requests with app headers and a
 * generated request id, record per-response diagnostics, turn error responses into backend or
 * session-expiry failures, retry a GET once on transient network errors, and build encoded query
 * strings and paths. A session snapshot stored as a request attribute links a failed response back
 * to the session that sent it, and discardStaleRead rejects successful reads finished after that
 * session was replaced. Payment and cash helpers decide Kaspi receipt handling and offline retry
 * queueing. The client class OptioOperationsApi, built on these helpers, ends the file.
 */
package kz.torvelia.core.operations

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.http.isSuccess
import io.ktor.util.AttributeKey
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.encodeToJsonElement
import kz.torvelia.auth.api.KaspiQrPaymentDto
import kz.torvelia.core.createJsonConfig
import kz.torvelia.core.dms.DmsAction
import kz.torvelia.core.dms.DmsCommand
import kz.torvelia.core.dms.DmsDashboard
import kz.torvelia.core.dms.DmsMutation
import kz.torvelia.core.dms.DmsOption
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.getPlatform
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.main_utils.integrations.IntegrationAccount
import kz.torvelia.core.platformBackendBaseUrl
import kz.torvelia.core.platformClientBuild
import kz.torvelia.core.platformClientVersion
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.isSessionExpiredBackendError
import kz.torvelia.core.i18n.parseBackendError
import kz.torvelia.core.intelligence.IntelligenceQuery
import kz.torvelia.core.intelligence.IntelligenceReport
import kz.torvelia.core.intelligence.insightPath
import kz.torvelia.core.receipt.RetailReceiptDocument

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
        statusCode = status.value,
        durationMs = getPlatformTimeMillis() - startedAt,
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
    return if (status.value == 401 || errorDetails.isSessionExpiredBackendError()) {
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

// Plain-call forms used by the request helpers in the sibling files.
@JvmName("recordApiDiagnosticOf") internal fun recordApiDiagnostic(response: HttpResponse, method: String, path: String, startedAt: Long, requestId: String) =
    response.recordApiDiagnostic(method, path, startedAt, requestId)

@JvmName("isTransientNetworkFailureOf") internal fun isTransientNetworkFailure(error: Throwable): Boolean = error.isTransientNetworkFailure()

internal suspend fun toOperationFailure(error: ResponseException): Throwable = error.response.toOperationFailure()

// One client for every api instance; forSession keeps it.
private val operationsHttpClient: HttpClient by lazy { getHttpClient() }

/**
 * Client of the operations backend. An instance made without a session sends each request with
 * the session current at that moment; forSession binds one to a snapshot. Each request carries the
 * app headers, a new request id, the snapshot's bearer token and the snapshot itself as a request
 * attribute, is recorded in OperationsApiDiagnostics, and comes back as a Result: a failed status
 * becomes a backend or session-expiry failure and a transient network failure marks the offline
 * queue offline. GETs are retried once and dropped when the session changed meanwhile. The members
 * written in throwing style are the same requests with getOrThrow.
 */
class OptioOperationsApi(
    private val session: OptioCoreSessionSnapshot? = null,
    val normalizedBaseUrl: String = normalizeOperationsBaseUrl(defaultOperationsBackendUrl()),
    val client: HttpClient = operationsHttpClient,
) {
    fun forSession(session: OptioCoreSessionSnapshot): OptioOperationsApi = OptioOperationsApi(session, normalizedBaseUrl, client)

    fun requestSession(): OptioCoreSessionSnapshot? = session ?: OptioCoreSessionStore.snapshot.value

    fun newIdempotencyKey(prefix: String): String = "$prefix-${java.util.UUID.randomUUID()}"

    /** POST path of a queued delivery write; the ids travel in its payload. */
    fun path(command: PendingDeliveryWrite): String = when (command.kind) {
        DeliveryWriteKind.SHIP -> "/api/deliveries/fulfillments"
        DeliveryWriteKind.ATTEMPT -> "/api/deliveries/attempts"
        DeliveryWriteKind.PAYMENT -> "/api/client-payments"
        DeliveryWriteKind.RETURN -> "/api/deliveries/returns"
        DeliveryWriteKind.TRIP -> "/api/delivery-trips"
    }

    // Bootstrap and workspace
    suspend fun getBootstrapData(since: Long? = null): Result<OperationBootstrapDataDto> = get("/api/bootstrap" + queryOf("since" to since))
    suspend fun switchBranch(branchId: String): Result<OperationBranchSwitchDto> =
        send(HttpMethod.Post, "/api/branches/${branchId.pathSegment()}/switch", OperationEmptyRequest)
    suspend fun refresh(force: Boolean = false) = OperationsBootstrapCache.refresh(this)
    suspend fun refreshModule(module: BootstrapRefreshModule) = OperationsBootstrapCache.refreshModule(module, this)
    suspend fun refreshVisibleBootstrap() = OperationsBootstrapCache.refreshDelta(this)
    suspend fun processOfflineQueue() = OfflineSyncQueue.retryAllNow(this)

    // Reference lists; without forceRefresh a full list is served from a fresh bootstrap cache.
    suspend fun listBranches(): Result<List<OperationBranchDto>> = get("/api/branches")
    suspend fun listWarehouses(forceRefresh: Boolean = false): Result<List<OperationWarehouseDto>> =
        cachedOrGet(OperationsBootstrapCache.cachedWarehousesIfFresh().takeUnless { forceRefresh }, "/api/warehouses")
    suspend fun listProducts(
        limit: Int? = null, includeInactive: Boolean = false, forceRefresh: Boolean = false,
        updatedSince: Long? = null, since: Long? = null, deltaComplete: Boolean = false,
    ): Result<List<OperationProductDto>> = cachedOrGet(
        OperationsBootstrapCache.cachedProductsIfFresh(limit).takeUnless { forceRefresh || includeInactive || updatedSince != null || since != null },
        "/api/products" + queryOf("limit" to limit, "includeInactive" to includeInactive, "updatedSince" to updatedSince, "since" to since, "deltaComplete" to deltaComplete),
    )
    suspend fun listCounterparties(
        limit: Int? = null, forceRefresh: Boolean = false, updatedSince: Long? = null, since: Long? = null, deltaComplete: Boolean = false,
    ): Result<List<OperationCounterpartyDto>> = cachedOrGet(
        OperationsBootstrapCache.cachedCounterpartiesIfFresh(limit = limit).takeUnless { forceRefresh || updatedSince != null || since != null },
        "/api/counterparties" + queryOf("limit" to limit, "updatedSince" to updatedSince, "since" to since, "deltaComplete" to deltaComplete),
    )
    suspend fun listStockBalances(
        warehouseId: String? = null, productId: String? = null, forceRefresh: Boolean = false, limit: Int? = null,
        includeReserved: Boolean = false, includeInactive: Boolean = false, includeInactiveProducts: Boolean = false,
    ): Result<List<OperationStockBalanceDto>> = cachedOrGet(
        OperationsBootstrapCache.cachedStockBalancesIfFresh(limit).takeUnless {
            forceRefresh || warehouseId != null || productId != null || includeInactive || includeReserved || includeInactiveProducts
        },
        "/api/stock-balances" + queryOf(
            "warehouseId" to warehouseId, "productId" to productId, "limit" to limit, "includeReserved" to includeReserved,
            "includeInactive" to includeInactive, "includeInactiveProducts" to includeInactiveProducts,
        ),
    )
    suspend fun listVisits(
        dateTo: String? = null, limit: Int? = null, forceRefresh: Boolean = false,
        updatedSince: Long? = null, since: Long? = null, deltaComplete: Boolean = false,
    ): Result<List<OperationVisitDto>> = cachedOrGet(
        OperationsBootstrapCache.cachedVisitsIfFresh(limit = limit).takeUnless { forceRefresh || dateTo != null || updatedSince != null || since != null },
        "/api/visits" + queryOf("dateTo" to dateTo, "limit" to limit, "updatedSince" to updatedSince, "since" to since, "deltaComplete" to deltaComplete),
    )
    suspend fun listEmployeeRoutes(date: String? = null, forceRefresh: Boolean = false, deltaComplete: Boolean = false): Result<List<OperationEmployeeRouteSummaryDto>> =
        cachedOrGet(OperationsBootstrapCache.cachedRoutesIfFresh(date).takeUnless { forceRefresh || deltaComplete }, "/api/routes" + queryOf("date" to date))
    suspend fun listMovementDocuments(
        type: String? = null, limit: Int? = null, includeItems: Boolean = false, forceRefresh: Boolean = false,
        updatedSince: Long? = null, since: Long? = null, deltaComplete: Boolean = false,
    ): Result<List<OperationMovementDocumentDto>> = cachedOrGet(
        OperationsBootstrapCache.cachedMovementDocumentsIfFresh(type, limit).takeUnless { forceRefresh || includeItems || updatedSince != null || since != null },
        "/api/movement-documents" + queryOf(
            "type" to type, "limit" to limit, "includeItems" to includeItems, "updatedSince" to updatedSince, "since" to since, "deltaComplete" to deltaComplete,
        ),
    )
    suspend fun listSalesReceipts(shiftId: String? = null, limit: Int? = null): Result<List<OperationSalesReceiptDto>> =
        get("/api/sales-receipts" + queryOf("shiftId" to shiftId, "limit" to limit))
    suspend fun listCustomerActivity(): Result<List<OperationCustomerActivityDto>> = get("/api/analytics/customer-activity")
    suspend fun listReorderSuggestions(): Result<List<OperationReorderSuggestionDto>> = get("/api/analytics/reorder-suggestions")
    suspend fun listClientPayments(): Result<List<OperationClientPaymentDto>> = get("/api/client-payments")
    suspend fun listCurrentBranchBillingAccounts(): Result<List<OperationBranchBillingAccountDto>> = get("/api/billing/branch-accounts")
    suspend fun listCurrentOrganizationEmployees(): Result<List<OperationUserDto>> = get("/api/employees")
    suspend fun listOrganizationModules(): Result<List<OperationOrganizationModuleDto>> = get("/api/organization/modules")
    suspend fun listProductPackagings(forceRefresh: Boolean = false): Result<List<ProductPackagingDto>> = get("/api/product-packagings")

    // Analytics and reports
    suspend fun getAnalyticsSummary(): Result<OperationAnalyticsSummaryDto> = get("/api/analytics/summary")
    suspend fun getSupervisorRoutePlanFact(
        date: String? = null, branchId: String? = null, teamId: String? = null, employeeUserId: String? = null,
        routeStatus: String? = null, forceRefresh: Boolean = false,
    ): Result<OperationSupervisorRoutePlanFactDto> = get(
        "/api/routes/plan-fact" + queryOf("date" to date, "branchId" to branchId, "teamId" to teamId, "employeeUserId" to employeeUserId, "routeStatus" to routeStatus),
    )
    suspend fun getFieldRouteDay(): Result<OperationRouteDayDto> = get("/api/routes/day")
    suspend fun getRouteReadinessSummary(): Result<OperationRouteReadinessSummaryDto> = get("/api/routes/readiness")
    suspend fun getStockReport(limit: Int): Result<OperationAnalyticsStockReportSummaryDto> = get("/api/analytics/stock-report" + queryOf("limit" to limit))
    suspend fun getFinanceTaxProfile(): Result<OperationFinanceTaxProfileDto> = get("/api/finance/tax-profile")
    suspend fun getFinanceDebtorsReport(query: String): Result<OperationFinanceDebtorsReportDto> = get("/api/finance/debtors$query")
    suspend fun getFinanceDebtorDetails(customerId: String, query: String): Result<OperationFinanceDebtorDetailsDto> =
        get("/api/finance/debtors/${customerId.pathSegment()}$query")
    suspend fun exportSalesReportCsv(dateFrom: String, dateTo: String, q: String, limit: Int): Result<String> =
        get("/api/analytics/sales-report.csv" + queryOf("dateFrom" to dateFrom, "dateTo" to dateTo, "q" to q, "limit" to limit))
    suspend fun getIntelligence(query: IntelligenceQuery): Result<IntelligenceReport> = get(query.insightPath())
    suspend fun getAdvancedAnalytics(periodFrom: String, periodTo: String, branchId: String?): Result<AdvancedAnalyticsReport> =
        get("/api/analytics/advanced" + queryOf("periodFrom" to periodFrom, "periodTo" to periodTo, "branchId" to branchId))
    /** The same report as an xlsx or pdf file. */
    suspend fun exportAdvancedAnalytics(periodFrom: String, periodTo: String, branchId: String?, format: String): Result<ByteArray> =
        bytes("/api/analytics/advanced/export" + queryOf("periodFrom" to periodFrom, "periodTo" to periodTo, "branchId" to branchId, "format" to format))
    suspend fun reportBuilderModules(): OperationReportBuilderCatalogDto = get<OperationReportBuilderCatalogDto>("/api/report-builder/modules").getOrThrow()
    suspend fun reportBuilderTemplates(module: String? = null, documentType: String? = null): OperationReportBuilderTemplateListDto =
        get<OperationReportBuilderTemplateListDto>("/api/report-builder/templates" + queryOf("module" to module, "documentType" to documentType)).getOrThrow()
    suspend fun saveReportBuilderTemplate(name: String, accessType: String, parentTemplateId: String?, plan: OperationReportBuilderPreviewRequest): OperationReportBuilderTemplateDto =
        send<OperationReportBuilderTemplateDto, OperationUpsertReportBuilderTemplateRequest>(
            HttpMethod.Post, "/api/report-builder/templates",
            OperationUpsertReportBuilderTemplateRequest(
                name = name, accessType = accessType, parentTemplateId = parentTemplateId, module = plan.module,
                documentType = plan.documentType, rows = plan.rows, columns = plan.columns, filters = plan.filters, values = plan.values,
            ),
        ).getOrThrow()
    suspend fun previewReportBuilder(plan: OperationReportBuilderPreviewRequest): OperationReportBuilderPreviewDto =
        send<OperationReportBuilderPreviewDto, OperationReportBuilderPreviewRequest>(HttpMethod.Post, "/api/report-builder/preview", plan).getOrThrow()
    suspend fun exportReportBuilder(name: String, format: String, plan: OperationReportBuilderPreviewRequest): OperationReportBuilderExportDto =
        send<OperationReportBuilderExportDto, OperationReportBuilderExportRequest>(
            HttpMethod.Post, "/api/report-builder/export",
            OperationReportBuilderExportRequest(
                module = plan.module, documentType = plan.documentType, rows = plan.rows, columns = plan.columns,
                filters = plan.filters, values = plan.values, format = format, fileName = name,
            ),
        ).getOrThrow()

    // Movement documents
    suspend fun getMovementApprovalPolicy(): Result<OperationMovementApprovalPolicyDto> = get("/api/movement-documents/approval-policy")
    suspend fun getMovementDocument(id: String): Result<OperationMovementDocumentDto> = get("/api/movement-documents/${id.pathSegment()}")
    /** Sends now; a failure worth retrying also puts the document into the offline queue. */
    suspend fun createMovementDocument(request: OperationCreateMovementDocumentRequest): Result<OperationMovementDocumentDto> =
        createMovementDocumentOnline(request).onFailure { if (OfflineSyncQueue.shouldQueueForRetry(it)) OfflineSyncQueue.enqueueMovementDocument(request, it.message.orEmpty()) }
    suspend fun createMovementDocumentOnline(request: OperationCreateMovementDocumentRequest): Result<OperationMovementDocumentDto> =
        send(HttpMethod.Post, "/api/movement-documents", request)
    suspend fun updateMovementDocumentStatus(documentId: String, status: String, comment: String?): Result<OperationMovementDocumentDto> =
        send(HttpMethod.Post, "/api/movement-documents/${documentId.pathSegment()}/status", OperationUpdateMovementDocumentStatusRequest(status, comment.orEmpty()))
    suspend fun downloadMovementDocumentPdf(documentId: String): Result<ByteArray> = bytes("/api/movement-documents/${documentId.pathSegment()}/pdf")
    suspend fun distributionMovementPdf(documentId: String): Result<ByteArray> = downloadMovementDocumentPdf(documentId)

    // Writes the offline queue replays
    suspend fun createSalesReceiptOnline(request: OperationCreateSalesReceiptRequest): Result<OperationSalesReceiptDto> = send(HttpMethod.Post, "/api/sales-receipts", request)
    suspend fun saveVisitOnline(request: OperationUpsertVisitRequest): Result<OperationVisitDto> = send(HttpMethod.Post, "/api/visits", request)
    suspend fun submitTradeVisit(request: TradeVisitReportRequest): Result<TradeVisitSummary> = send(HttpMethod.Post, "/api/trade-visits", request)
    suspend fun saveCounterpartyOnline(request: OperationUpsertCounterpartyRequest): Result<OperationCounterpartyDto> = send(HttpMethod.Post, "/api/counterparties", request)
    suspend fun saveClientPaymentOnline(request: OperationUpsertClientPaymentRequest): Result<OperationClientPaymentDto> = send(HttpMethod.Post, "/api/client-payments", request)
    suspend fun createCashOperationOnline(request: OperationCreateCashOperationRequest): Result<OperationCashOperationDto> = send(HttpMethod.Post, "/api/cash-operations", request)
    suspend fun uploadVisitMedia(visitId: String, request: OperationVisitMediaUploadRequest): Result<OperationVisitMediaUploadResponse> =
        send(HttpMethod.Post, "/api/visits/${visitId.pathSegment()}/media", request)
    /** A route-day visit step: action is start, finish or skip. */
    suspend fun transitionVisit(visitId: String, action: String, request: OperationVisitTransitionRequest): Result<OperationVisitTransitionResponse> =
        send(HttpMethod.Post, "/api/visits/${visitId.pathSegment()}/${action.pathSegment()}", request)
    suspend fun recordTelemetryEvent(request: OperationTelemetryEventRequest): Result<OperationTelemetryEventDto> = send(HttpMethod.Post, "/api/telemetry/events", request)

    // Catalog and price lists
    suspend fun saveProduct(request: OperationUpsertProductRequest): Result<OperationProductDto> = send(HttpMethod.Post, "/api/products", request)
    suspend fun saveProductsBulk(requests: List<OperationUpsertProductRequest>): Result<List<OperationProductDto>> = send(HttpMethod.Post, "/api/products/bulk", requests)
    suspend fun getPriceList(mode: OperationPriceListMode, branchId: String?, query: String = "", category: String = ""): Result<OperationPriceListDto> {
        val session = requestSession() ?: return Result.failure(IllegalStateException("Session token is missing"))
        return OperationPriceListFetch(this, PriceListRequest(mode.name, "JSON", branchId.orEmpty(), query, category, emptyList()).getPath(), session.token, session)()
    }
    suspend fun exportPriceList(
        format: OperationPriceListFileFormat, mode: OperationPriceListMode, branchId: String, query: String?, category: String?, selectedIds: List<String>,
    ): Result<ByteArray> = bytes(PriceListRequest(mode.name, format.name, branchId, query.orEmpty(), category.orEmpty(), selectedIds).getPath())

    // Retail receipts
    suspend fun getRetailReceiptDocument(receiptId: String, returnId: String? = null): Result<RetailReceiptDocument> =
        get("/api/sales-receipts/${receiptId.pathSegment()}/document" + queryOf("returnId" to returnId))
    suspend fun getRetailReceiptPdf(saleId: String, returnId: String?, paperWidthMm: Int, localized: Boolean, markPrinted: Boolean): Result<ByteArray> = bytes(
        "/api/sales-receipts/${saleId.pathSegment()}/pdf" + queryOf("returnId" to returnId, "paperWidthMm" to paperWidthMm, "localized" to localized, "markPrinted" to markPrinted),
    )

    // Retail outlet: fast sale buttons, cashier shifts, confirmed Kaspi payments
    suspend fun listSalesFastButtons(warehouseId: String?): Result<List<OperationSalesFastButtonDto>> =
        get("/api/sales-receipts/fast-buttons" + queryOf("warehouseId" to warehouseId))
    suspend fun currentCashierShift(warehouseId: String): Result<OperationCashierShiftDto> =
        get("/api/cashier-shifts/current" + queryOf("warehouseId" to warehouseId))
    suspend fun openCashierShift(request: OperationOpenCashierShiftRequest): Result<OperationCashierShiftDto> =
        send(HttpMethod.Post, "/api/cashier-shifts", request)
    suspend fun closeCashierShift(shiftId: String, request: OperationCloseCashierShiftRequest): Result<OperationCashierShiftDto> =
        send(HttpMethod.Post, "/api/cashier-shifts/${shiftId.pathSegment()}/close", request)
    suspend fun verifiedKaspiReceipt(paymentId: String): Result<ByteArray> = bytes(verifiedKaspiReceiptPath(paymentId))
    /** A Kaspi QR for the amount; it stays PENDING until Kaspi confirms the payment. */
    suspend fun createKaspiQrPayment(amountTenge: Long, receiptId: String, branchId: String): Result<KaspiQrPaymentDto> =
        send(HttpMethod.Post, "/api/payments/kaspi/qr", buildJsonObject { put("amountTenge", amountTenge); put("receiptId", receiptId); put("branchId", branchId) })
    suspend fun getKaspiQrPayment(paymentId: String): Result<KaspiQrPaymentDto> = get("/api/payments/kaspi/${paymentId.pathSegment()}")

    // HoReCa notes
    suspend fun getHorecaNoteIndex(orderId: String): Result<OperationHorecaNoteIndex> = get("/api/horeca/orders/${orderId.pathSegment()}/notes")
    suspend fun createHorecaNote(orderId: String, request: OperationCreateHorecaNote): Result<OperationHorecaNoteInfo> =
        send(HttpMethod.Post, "/api/horeca/orders/${orderId.pathSegment()}/notes", request)
    suspend fun getHorecaNotePdf(orderId: String, noteId: String, orientation: OperationHorecaPdfOrientation?): Result<ByteArray> =
        bytes("/api/horeca/orders/${orderId.pathSegment()}/notes/${noteId.pathSegment()}/pdf" + queryOf("orientation" to orientation?.name))
    suspend fun updateHorecaNoteSettings(enabled: Boolean): Result<OperationHorecaNoteSettings> =
        send(HttpMethod.Put, "/api/horeca/note-settings", OperationHorecaNoteSettingsRequest(enabled))

    // Notifications
    suspend fun getNotifications(before: Long?): Result<UserNotificationCenterDto> = get("/api/notifications" + queryOf("before" to before))
    suspend fun updateNotificationSetting(request: UpdateUserNotificationSettingRequest): Result<Map<String, String>> = send(HttpMethod.Put, "/api/notifications/settings", request)
    suspend fun markNotificationsRead(request: MarkUserNotificationsReadRequest): Result<Map<String, String>> = send(HttpMethod.Post, "/api/notifications/read", request)

    // Distributor–manufacturer sharing
    suspend fun dmsDashboard(month: String? = null, focusPartnerId: String? = null): Result<DmsDashboard> =
        get("/api/dms/dashboard" + queryOf("month" to month, "focusPartnerId" to focusPartnerId))
    suspend fun dmsAction(action: DmsAction, command: DmsCommand): Result<DmsMutation> = send(HttpMethod.Post, "/api/dms/${action.path}", command)
    suspend fun searchDmsCatalog(query: String): List<DmsOption> = get<List<DmsOption>>("/api/dms/catalog" + queryOf("query" to query)).getOrThrow()

    // Manufacturing, production and warehouses
    suspend fun manufacturingWorkspace(today: String, from: String, to: String): Result<ManufacturingWorkspace> =
        get("/api/manufacturing/workspace" + queryOf("today" to today, "from" to from, "to" to to))
    suspend fun postManufacturingJob(request: PostManufacturingJob): ManufacturingJob =
        send<ManufacturingJob, PostManufacturingJob>(HttpMethod.Post, "/api/manufacturing/jobs/${request.jobId.pathSegment()}/post", request).getOrThrow()
    suspend fun saveProductionRecipe(request: OperationUpsertProductionRecipeRequest): Result<OperationProductionRecipeDto> = send(HttpMethod.Post, "/api/production/recipes", request)
    suspend fun createProductionBatch(request: OperationCreateProductionBatchRequest): Result<OperationProductionBatchDto> = send(HttpMethod.Post, "/api/production/batches", request)
    suspend fun cancelPendingProduction(request: OperationCreateProductionBatchRequest): Result<OperationProductionResolutionDto> =
        send(HttpMethod.Post, "/api/production/batches/cancel", request)
    suspend fun saveWarehouse(request: OperationUpsertWarehouseRequest): Result<OperationWarehouseDto> = send(HttpMethod.Post, "/api/warehouses", request)
    suspend fun cancelWarehouseCreation(request: OperationUpsertWarehouseRequest): Result<OperationWarehouseResolutionDto> = send(HttpMethod.Post, "/api/warehouses/cancel", request)
    suspend fun warehouseCreationCapabilities(): Result<Map<String, Int>> = get("/api/warehouses/capabilities")

    // Employees and security
    suspend fun updateEmployeeAccess(employeeId: String, request: OperationUpdateEmployeeAccessRequest): Result<OperationUserDto> =
        send(HttpMethod.Put, "/api/employees/${employeeId.pathSegment()}/access", request)
    suspend fun revokeSession(request: OperationRevokeSessionRequest): Result<Map<String, String>> = send(HttpMethod.Post, "/api/security/sessions/revoke", request)
    suspend fun revokeMobileDevice(request: OperationRevokeMobileDeviceRequest): Result<Map<String, String>> = send(HttpMethod.Post, "/api/security/mobile-devices/revoke", request)
    suspend fun registerEmployee(request: OperationRegisterEmployeeRequest): Result<OperationUserDto> = send(HttpMethod.Post, "/api/employees", request)
    suspend fun updateEmployeeProfile(employeeId: String, request: OperationUpdateEmployeeProfileRequest): Result<OperationUserDto> =
        send(HttpMethod.Put, "/api/employees/${employeeId.pathSegment()}/profile", request)
    suspend fun resetEmployeePassword(employeeId: String, request: OperationResetUserPasswordRequest): Result<OperationUserDto> =
        send(HttpMethod.Post, "/api/employees/${employeeId.pathSegment()}/password", request)
    suspend fun getSecuritySessions(): Result<OperationSecuritySessionManagementDto> = get("/api/security/sessions")

    // Organization administration
    suspend fun saveBranch(request: OperationUpsertBranchRequest): Result<OperationBranchDto> = send(HttpMethod.Post, "/api/branches", request)
    suspend fun listBranchBillingLedger(
        branchId: String?, employeeUserId: String?, operationType: String?, period: String, limit: Int, offset: Int,
    ): Result<OperationBranchBillingLedgerDto> = get(
        "/api/billing/ledger" + queryOf(
            "branchId" to branchId, "employeeUserId" to employeeUserId, "operationType" to operationType,
            "period" to period, "limit" to limit, "offset" to offset,
        ),
    )
    // System status, demo data and the signed-in user's own profile
    suspend fun getBackendHealth(): Result<OperationBackendHealthDto> = get("/api/system/health")
    suspend fun listSyncJobs(): Result<List<OperationSyncJobDto>> = get("/api/system/sync-jobs")
    suspend fun replaySyncJob(jobId: String, request: OperationReplaySyncJobRequest): Result<OperationSyncJobDto> =
        send(HttpMethod.Post, "/api/system/sync-jobs/${jobId.pathSegment()}/replay", request)
    suspend fun listAuditEvents(limit: Int): Result<List<OperationAuditLogDto>> = get("/api/system/audit-log" + queryOf("limit" to limit))
    suspend fun getSupportCockpit(): Result<OperationSupportCockpitDto> = get("/api/system/support-cockpit")
    suspend fun getSupportReadiness(): Result<OperationSupportReadinessSummaryDto> = get("/api/system/support-readiness")
    suspend fun getSecurityPolicyEditor(): Result<OperationSecurityPolicyEditorDto> = get("/api/security/policy-editor")
    suspend fun getBulkImportCatalog(): Result<OperationBulkImportWizardCatalogDto> = get("/api/import/catalog")
    suspend fun getDemoDataHealth(): Result<OperationDemoDataHealthDto> = get("/api/demo/health")
    suspend fun seedDemoData(): Result<OperationDemoSeedSummaryDto> = send(HttpMethod.Post, "/api/demo/seed", OperationEmptyRequest)
    suspend fun getMyProfile(): Result<OperationUserDto> = get("/api/v2/me/profile")
    internal suspend fun updateMyProfile(request: OperationUpdateMyProfileRequest): Result<OperationUserDto> = send(HttpMethod.Put, "/api/v2/me/profile", request)

    // B2B supplier portal
    suspend fun b2bSupplierSetup(): Result<B2bSupplierSetup> = get("/api/b2b/supplier/setup")
    suspend fun b2bSupplierSummary(warehouseId: String, from: String, to: String): Result<B2bSupplierSummary> =
        get("/api/b2b/supplier/summary" + queryOf("warehouseId" to warehouseId, "from" to from, "to" to to))
    suspend fun b2bSupplierAccess(): Result<B2bSupplierAccess> = get("/api/b2b/supplier/access")
    suspend fun b2bSupplierCatalog(warehouseId: String, search: String, cursor: String?): Result<B2bSupplierCatalog> =
        get("/api/b2b/supplier/catalog" + queryOf("warehouseId" to warehouseId, "search" to search, "cursor" to cursor))
    suspend fun b2bSupplierPrices(customerId: String, productId: String): Result<List<OperationDistributionPriceRule>> =
        get("/api/b2b/supplier/prices" + queryOf("customerId" to customerId, "productId" to productId))
    suspend fun b2bSavePrice(request: B2bSupplierPrice): Result<B2bSupplierMutation> = send(HttpMethod.Post, "/api/b2b/supplier/prices", request)
    suspend fun b2bSetSupplierProduct(patch: B2bSupplierProductPatch): B2bSupplierMutation =
        send<B2bSupplierMutation, B2bSupplierProductPatch>(HttpMethod.Put, "/api/b2b/supplier/products", patch).getOrThrow()
    suspend fun issueB2bSupplierInvitation(request: B2bSupplierInvitationRequest): B2bInvitationResult =
        send<B2bInvitationResult, B2bSupplierInvitationRequest>(HttpMethod.Post, "/api/b2b/supplier/invitations", request).getOrThrow()
    suspend fun revokeB2bSupplierInvitation(invitationId: String): B2bSupplierMutation =
        send<B2bSupplierMutation, OperationEmptyRequest>(HttpMethod.Post, "/api/b2b/supplier/invitations/${invitationId.pathSegment()}/revoke", OperationEmptyRequest).getOrThrow()
    suspend fun revokeB2bSupplierAccount(accountId: String): B2bSupplierMutation =
        send<B2bSupplierMutation, OperationEmptyRequest>(HttpMethod.Post, "/api/b2b/supplier/accounts/${accountId.pathSegment()}/revoke", OperationEmptyRequest).getOrThrow()

    // Procurement, lots and packaging
    suspend fun purchaseOrders(warehouseId: String): Result<List<PurchaseOrderDto>> = get("/api/purchase-orders" + queryOf("warehouseId" to warehouseId))
    suspend fun createPurchaseOrder(request: CreatePurchaseOrderRequest): Result<PurchaseOrderDto> = send(HttpMethod.Post, "/api/purchase-orders", request)
    suspend fun transitionPurchaseOrder(orderId: String, request: PurchaseOrderTransitionRequest): Result<PurchaseOrderDto> =
        send(HttpMethod.Post, "/api/purchase-orders/${orderId.pathSegment()}/transition", request)
    suspend fun downloadPurchaseOrderPdf(orderId: String): Result<ByteArray> = bytes("/api/purchase-orders/${orderId.pathSegment()}/pdf")
    suspend fun distributionPurchasePdf(orderId: String): Result<ByteArray> = downloadPurchaseOrderPdf(orderId)
    suspend fun saveProductPackaging(request: SaveProductPackagingRequest): Result<ProductPackagingDto> = send(HttpMethod.Post, "/api/product-packagings", request)
    suspend fun selectOrderLot(orderId: String, itemId: String, request: SelectOrderLotRequest): Result<OperationMovementDocumentDto> =
        send(HttpMethod.Post, "/api/orders/${orderId.pathSegment()}/items/${itemId.pathSegment()}/lot", request)
    suspend fun stockLots(warehouseId: String): Result<List<StockLotDto>> = get("/api/stock-lots" + queryOf("warehouseId" to warehouseId))

    // Integrations: 1C reconciliation, Kaspi payment reconciliation, ERP integration center
    suspend fun getReconciliationSummary(connectorId: String): Result<OperationReconciliationSummaryDto> =
        get("/api/integrations/reconciliation" + queryOf("connectorId" to connectorId))
    suspend fun runReconciliation(request: OperationReconciliationRunRequest): Result<OperationReconciliationRunResultDto> =
        send(HttpMethod.Post, "/api/integrations/reconciliation/run", request)
    suspend fun mapReconciliationMismatch(mismatchId: String, request: OperationReconciliationMapRequest): Result<OperationReconciliationActionResultDto> =
        send(HttpMethod.Post, "/api/integrations/reconciliation/mismatches/${mismatchId.pathSegment()}/map", request)
    suspend fun replayReconciliationMismatch(mismatchId: String, request: OperationReconciliationReplayRequest): Result<OperationReconciliationActionResultDto> =
        send(HttpMethod.Post, "/api/integrations/reconciliation/mismatches/${mismatchId.pathSegment()}/replay", request)
    suspend fun ignoreReconciliationMismatch(mismatchId: String, request: OperationReconciliationIgnoreRequest): Result<OperationReconciliationActionResultDto> =
        send(HttpMethod.Post, "/api/integrations/reconciliation/mismatches/${mismatchId.pathSegment()}/ignore", request)
    suspend fun getKaspiReconciliation(): Result<List<OperationFinanceKaspiReconciliationDto>> = get("/api/finance/kaspi-reconciliation")
    suspend fun listIntegrationAccounts(): Result<List<IntegrationAccount>> = get("/api/integrations/credentials")
    suspend fun saveIntegrationAccount(account: IntegrationAccount): Result<IntegrationAccount> =
        send(HttpMethod.Put, "/api/integrations/credentials/${account.id.pathSegment()}", account)
    suspend fun getErpWorkspace(): Result<ErpWorkspace> = get("/api/erp/workspace")
    suspend fun postErpAction(action: String, values: Map<String, String>): Result<Map<String, String>> = send(HttpMethod.Post, "/api/erp/$action", values)
    suspend fun rotateErpCredential(connectorId: String): Result<ErpIssuedCredential> =
        send(HttpMethod.Post, "/api/erp/rotate", mapOf("connectorId" to connectorId))

    // Delivery write journal
    fun pendingDeliveryWrites(): Result<List<PendingDeliveryWrite>> = runCatching {
        deliveryWriteJournal.pending(checkNotNull(requestSession()) { "Session token is missing" }.owner, normalizedBaseUrl)
    }
    suspend fun retryDeliveryWrite(command: PendingDeliveryWrite): Result<Any> = runDeliveryWrite(command, retry = true)
    /** A new delivery write (its ids and idempotencyKey in payload); the journal keeps it for retryDeliveryWrite until confirmed. */
    suspend fun sendDeliveryWrite(kind: DeliveryWriteKind, target: String, fulfillment: String, payload: JsonObject): Result<Any> {
        val session = requestSession() ?: return Result.failure(IllegalStateException("Session token is missing"))
        return runDeliveryWrite(PendingDeliveryWrite(session.owner, normalizedBaseUrl, kind, target, fulfillment, payload), retry = false)
    }
    private suspend fun runDeliveryWrite(command: PendingDeliveryWrite, retry: Boolean): Result<Any> {
        val session = requestSession() ?: return Result.failure(IllegalStateException("Session token is missing"))
        return deliveryWriteJournal.run(command, retry = retry, isValidationFailure = DeliveryWriteFailureFilter) { body ->
            when (command.kind) {
                DeliveryWriteKind.SHIP -> fulfillDelivery(body, session, command)
                DeliveryWriteKind.ATTEMPT -> DeliveryAttemptRequest(this, session, command)(body)
                DeliveryWriteKind.PAYMENT -> postOperationPayment(body, session, command)
                DeliveryWriteKind.RETURN -> DeliveryWriteRequest(this, session, command)(body)
                DeliveryWriteKind.TRIP -> postDeliveryTrip(body, session, command)
            }
        }
    }

    private suspend inline fun <reified T> get(path: String): Result<T> = send<T, Unit>(HttpMethod.Get, path, null)

    private suspend fun bytes(path: String): Result<ByteArray> {
        val session = requestSession() ?: return Result.failure(IllegalStateException("Session token is missing"))
        return getBytesWithRetry(path, session.token, session)
    }

    private suspend inline fun <reified T> cachedOrGet(cached: T?, path: String): Result<T> =
        cached?.let { Result.success(it) } ?: get(path)

    /**
     * Sends one request with the JSON body if any; a GET gets a second attempt after a transient
     * failure and its success is dropped when the session changed meanwhile.
     */
    private suspend inline fun <reified T, reified B> send(method: HttpMethod, path: String, body: B?): Result<T> {
        val session = requestSession() ?: return Result.failure(IllegalStateException("Session token is missing"))
        val json: JsonElement? = body?.let { operationsJson.encodeToJsonElement(it) }
        return try {
            if (method == HttpMethod.Get) {
                Result.success(retryTransientGet { exchange<T>(method, path, json, session) }).discardStaleRead(session)
            } else {
                Result.success(exchange<T>(method, path, json, session))
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Throwable) {
            if (error.isTransientNetworkFailure()) OfflineSyncQueue.markOnline(false)
            Result.failure(error)
        }
    }

    private suspend inline fun <reified T> exchange(method: HttpMethod, path: String, json: JsonElement?, session: OptioCoreSessionSnapshot): T {
        val requestId = nextOperationRequestId()
        val startedAt = getPlatformTimeMillis()
        val response = try {
            client.request(normalizedBaseUrl + path) {
                this.method = method
                optioAppHeaders(requestId)
                bearerAuth(session.token)
                attributes.put(requestSessionKey, session)
                if (json != null) {
                    contentType(ContentType.Application.Json)
                    setBody(json)
                }
            }
        } catch (error: Throwable) {
            OperationsApiDiagnostics.record(method.value, path, null, getPlatformTimeMillis() - startedAt, null, requestId, errorMessage = error.message ?: error::class.simpleName)
            throw error
        }
        response.recordApiDiagnostic(method.value, path, startedAt, requestId)
        if (!response.status.isSuccess()) throw response.toOperationFailure()
        return response.body()
    }

    /** Query string of the pairs whose value is neither null nor false. */
    private fun queryOf(vararg params: Pair<String, Any?>): String =
        queryString(*params.map { (key, value) -> value?.takeIf { it != false }?.let { key to it.toString() } }.toTypedArray())
}
