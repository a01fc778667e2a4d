/*
 * Client of the backend's sign-in, session and platform-console endpoints. OptioAuthApi() talks to
 * platformBackendBaseUrl() and sends the signed-in user's bearer token from OptioSessionStore; the
 * platform console builds OptioAuthApi(backendUrl, adminToken), whose admin calls send the token as
 * X-Admin-Token. Every request carries the app headers and a fresh request id. A non-2xx answer is
 * read by parseBackendError and comes back as a BackendApiException inside the Result (only
 * resetUserPassword throws it, as its caller expects); cancellation is never swallowed.
 */
package kz.torvelia.auth.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.serialization.Serializable
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.BackendErrorDetails
import kz.torvelia.core.i18n.parseBackendError
import kz.torvelia.core.operations.nextOperationRequestId
import kz.torvelia.core.operations.normalizeOperationsBaseUrl
import kz.torvelia.core.operations.optioAppHeaders
import kz.torvelia.core.operations.pathSegment
import kz.torvelia.core.operations.queryString
import kz.torvelia.core.platformBackendBaseUrl

/**
 * Every public call takes one path: exchange appends a path to the normalized base, adds headers
 * and the chosen credential, and runs the optional body builder. It then decodes a 2xx body into
 * the requested type, and resultOf turns anything thrown into a failed Result. Session calls read
 * the token from OptioSessionStore at request time, so a signed-in context must exist first. All
 * instances share the one HttpClient built lazily here on first use. The import center calls pick
 * their credential by whether an admin token was given, and the two billing charge calls share one
 * endpoint and one request type.
 */
private val authHttpClient: HttpClient by lazy { getHttpClient() }

/**
 * Body of login. login fills phone already trimmed and platform with the fixed value "desktop".
 */
@Serializable
private data class LoginRequest(val phone: String, val password: String, val platform: String)

/**
 * Body of changeOrganizationStatus; status is serialized as the OrganizationStatus enum.
 */
@Serializable
private data class OrganizationStatusChangeRequest(val status: OrganizationStatus, val reason: String)

@Serializable
private data class BranchTopUpRequest(val amountTenge: Long, val comment: String, val invoiceNumber: String)

/**
 * One body shared by the platform-wide, organization and branch daily-rate updates.
 */
@Serializable
private data class DailyRateRequest(val dailyRateTenge: Long)

/**
 * Shared by chargeBranchDailyAccessFee, which leaves organizationId empty, and
 * runDailyAccessCharge, which leaves chargeDate empty and paymentReference null. Only branchId,
 * userId and dryRun have no default.
 */
@Serializable
private data class DailyAccessChargeRequest(
    val organizationId: String = "",
    val branchId: String,
    val userId: String,
    val chargeDate: String = "",
    val idempotencyKey: String = "",
    val paymentReference: String? = null,
    val dryRun: Boolean,
)

@Serializable
private data class PasswordResetRequest(val temporaryPassword: String, val reason: String)

/**
 * Decodes both the password reset answer and the mobile device revoke answer; a missing message
 * decodes as empty.
 */
@Serializable
private data class PasswordResetResultDto(val message: String = "")

/**
 * Body of runUserSupportAction. Every field is required, so all five are sent whatever the action.
 */
@Serializable
private data class SupportActionRequest(
    val action: String,
    val durationMinutes: Int,
    val reason: String,
    val sessionId: String,
    val idempotencyKey: String,
)

@Serializable
private data class MobileDeviceRevokeRequest(val reason: String)

/**
 * A blank adminToken, the default, makes the import center calls use the session token instead.
 */
class OptioAuthApi(
    baseUrl: String = platformBackendBaseUrl(),
    private val adminToken: String = "",
) {
    private val client: HttpClient = authHttpClient
    /**
     * Every path below begins with "/" and is appended directly to this.
     */
    private val normalizedBaseUrl = normalizeOperationsBaseUrl(baseUrl)

    /**
     * Chooses what exchange adds to a request: nothing, a bearer token from the session store, or
     * the X-Admin-Token header.
     */
    private enum class Credential { NONE, SESSION, ADMIN }

    // A bearer call without a signed-in context fails with the text the localizer reads as an
    // expired session.
    private fun sessionToken(): String = OptioSessionStore.context.value?.token
        ?: throw BackendApiException(BackendErrorDetails(code = null, message = "Session token is missing", statusCode = null))

    /**
     * Inline and reified so that response.body() can decode into the caller's T. T is fixed by an
     * explicit type argument or by the declared return type of the calling method.
     */
    private suspend inline fun <reified T> exchange(
        method: HttpMethod,
        path: String,
        credential: Credential,
        crossinline requestBody: HttpRequestBuilder.() -> Unit = {},
    ): T {
        val response = client.request("$normalizedBaseUrl$path") {
            this.method = method
            optioAppHeaders(nextOperationRequestId())
            when (credential) {
                // sessionToken runs inside the request builder, so a missing context throws before
                // anything is sent, and resultOf turns that into a failure.
                Credential.SESSION -> bearerAuth(sessionToken())
                Credential.ADMIN -> header("X-Admin-Token", adminToken)
                Credential.NONE -> Unit
            }
            // The body builder runs after headers and credentials are set; json sets the content
            // type and the body here.
            requestBody()
        }
        if (!response.status.isSuccess()) {
            // The error body is read as text and passed on with the status, e.g. a 404 answer's
            // text and 404 go to parseBackendError.
            throw BackendApiException(parseBackendError(response.bodyAsText(), response.status.value))
        }
        // A decoding failure here also throws and ends up in the Result like a transport error.
        return response.body()
    }

    /**
     * Inline, so block may call the suspending exchange even though its type is not suspend.
     */
    private suspend inline fun <T> resultOf(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (cancelled: CancellationException) {
        // On the JVM, coroutine cancellation uses java.util.concurrent.CancellationException, so
        // rethrowing it keeps a cancelled caller cancelled instead of reporting a failure.
        throw cancelled
    } catch (error: Throwable) {
        // Everything else, including BackendApiException and decoding errors, becomes a failed
        // Result.
        Result.failure(error)
    }

    /**
     * Reified B lets setBody keep the full type for serialization, e.g. ImportCenterRequest with
     * its nested list of maps.
     */
    private inline fun <reified B> HttpRequestBuilder.json(body: B) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    suspend fun login(phone: String, password: String): Result<LoginResponseDto> = resultOf {
        // The phone is trimmed but the password goes exactly as typed. No credential is attached,
        // since this call is what obtains the token.
        exchange(HttpMethod.Post, "/api/auth/login", Credential.NONE) { json(LoginRequest(phone.trim(), password, "desktop")) }
    }

    suspend fun logout(): Result<Unit> = resultOf {
        // The answer is decoded as a string map and then dropped; the caller learns only success
        // or failure.
        exchange<Map<String, String>>(HttpMethod.Post, "/api/auth/logout", Credential.SESSION)
        Unit
    }

    suspend fun loginHistory(): Result<List<LoginHistoryDto>> = resultOf {
        exchange(HttpMethod.Get, "/api/auth/login-history", Credential.SESSION)
    }

    /**
     * Like readiness and login, sent with no credential at all.
     */
    suspend fun health(): Result<BackendHealthDto> = resultOf { exchange(HttpMethod.Get, "/health", Credential.NONE) }

    suspend fun readiness(): Result<BackendReadinessDto> = resultOf { exchange(HttpMethod.Get, "/ready", Credential.NONE) }

    suspend fun observability(): Result<ObservabilitySnapshotDto> = resultOf {
        // Sends the admin header even though the path lies outside /api/admin.
        exchange(HttpMethod.Get, "/api/metrics", Credential.ADMIN)
    }

    suspend fun getAdminAlertCenter(): Result<AdminAlertCenterDto> = resultOf {
        exchange(HttpMethod.Get, "/api/admin/alerts", Credential.ADMIN)
    }

    suspend fun updateAdminAlertRule(code: String, request: AdminAlertRuleUpdateRequest): Result<AdminAlertCenterDto> = resultOf {
        // The rule code goes through pathSegment, and the answer is the whole alert center rather
        // than only the edited rule.
        exchange(HttpMethod.Put, "/api/admin/alerts/rules/${code.pathSegment()}", Credential.ADMIN) { json(request) }
    }

    suspend fun getAdminJobCenter(): Result<AdminJobCenterDto> = resultOf {
        exchange(HttpMethod.Get, "/api/admin/jobs", Credential.ADMIN)
    }

    suspend fun retrySyncJob(companyId: String, jobId: String): Result<AdminJobRetryResultDto> = resultOf {
        // A job is addressed by both its companyId and its id.
        exchange(HttpMethod.Post, "/api/admin/jobs/${companyId.pathSegment()}/${jobId.pathSegment()}/retry", Credential.ADMIN)
    }

    suspend fun getAdminAuditLog(
        organizationId: String,
        action: String,
        result: String,
        query: String,
        limit: Int,
        offset: Int,
    ): Result<AdminAuditLogPageDto> = resultOf {
        // The pairs become the query part appended right after the path. limit and offset go as
        // decimal text, e.g. limit 50 and offset 100 ask for the third page of 50.
        val params = queryString(
            "organizationId" to organizationId,
            "action" to action,
            "result" to result,
            "query" to query,
            "limit" to limit.toString(),
            "offset" to offset.toString(),
        )
        exchange(HttpMethod.Get, "/api/admin/audit-log$params", Credential.ADMIN)
    }

    suspend fun listOrganizations(): Result<List<OrganizationDto>> = resultOf {
        exchange(HttpMethod.Get, "/api/admin/organizations", Credential.ADMIN)
    }

    suspend fun listUsers(): Result<List<UserDto>> = resultOf {
        exchange(HttpMethod.Get, "/api/admin/users", Credential.ADMIN)
    }

    suspend fun getUserSupportState(userId: String): Result<AdminUserSupportStateDto> = resultOf {
        exchange(HttpMethod.Get, "/api/admin/users/${userId.pathSegment()}/support", Credential.ADMIN)
    }

    // action: REVOKE_SESSION (with sessionId), REVOKE_ALL_SESSIONS, FORCE_SIGN_OUT, BLOCK_TEMPORARILY,
    // UNBLOCK, SEND_RECOVERY or START_READ_ONLY; durationMinutes is the block or session length.
    suspend fun runUserSupportAction(
        userId: String,
        action: String,
        durationMinutes: Int,
        reason: String,
        sessionId: String,
        idempotencyKey: String,
    ): Result<AdminUserSupportActionResultDto> = resultOf {
        // All of SupportActionRequest is sent whatever the action; see the list of actions above.
        exchange(HttpMethod.Post, "/api/admin/users/${userId.pathSegment()}/support-actions", Credential.ADMIN) {
            json(SupportActionRequest(action, durationMinutes, reason, sessionId, idempotencyKey))
        }
    }

    suspend fun revokeUserMobileDevice(userId: String, reason: String): Result<String> = resultOf {
        // Reads the answer through PasswordResetResultDto and returns only its message text.
        exchange<PasswordResetResultDto>(HttpMethod.Post, "/api/admin/users/${userId.pathSegment()}/mobile-device/revoke", Credential.ADMIN) {
            json(MobileDeviceRevokeRequest(reason))
        }.message
    }

    suspend fun listReleasePolicies(): Result<List<AdminReleasePlatformDto>> = resultOf {
        exchange(HttpMethod.Get, "/api/admin/releases", Credential.ADMIN)
    }

    suspend fun updateReleasePolicy(request: AdminReleasePolicyUpdateRequest): Result<AdminReleasePlatformDto> = resultOf {
        // The platform inside the request body also forms the URL path.
        exchange(HttpMethod.Put, "/api/admin/releases/${request.platform.pathSegment()}", Credential.ADMIN) { json(request) }
    }

    suspend fun changeOrganizationStatus(organizationId: String, status: OrganizationStatus, reason: String): Result<OrganizationDto> = resultOf {
        exchange(HttpMethod.Put, "/api/admin/organizations/${organizationId.pathSegment()}/status", Credential.ADMIN) {
            json(OrganizationStatusChangeRequest(status, reason))
        }
    }

    suspend fun topUpBranchBalance(
        organizationId: String,
        branchId: String,
        amountTenge: Long,
        comment: String,
        invoiceNumber: String,
    ): Result<BranchBillingAccountDto> = resultOf {
        exchange(
            HttpMethod.Post,
            "/api/admin/organizations/${organizationId.pathSegment()}/branches/${branchId.pathSegment()}/top-up",
            Credential.ADMIN,
        ) { json(BranchTopUpRequest(amountTenge, comment, invoiceNumber)) }
    }

    suspend fun getBillingDiagnostics(organizationId: String): Result<BillingDiagnosticsDto> = resultOf {
        // Here the organization goes as a query parameter, while the organization endpoints put it
        // in the path.
        exchange(HttpMethod.Get, "/api/admin/billing/diagnostics${queryString("organizationId" to organizationId)}", Credential.ADMIN)
    }

    suspend fun listBranchBillingLedger(organizationId: String, limit: Int): Result<BranchBillingLedgerDto> = resultOf {
        val params = queryString("organizationId" to organizationId, "limit" to limit.toString())
        exchange(HttpMethod.Get, "/api/admin/billing/ledger$params", Credential.ADMIN)
    }

    suspend fun backfillMissingBranchBillingAccounts(): Result<BillingBackfillResultDto> = resultOf {
        exchange(HttpMethod.Post, "/api/admin/billing/accounts/backfill", Credential.ADMIN)
    }

    suspend fun updateBranchBillingPolicy(dailyRateTenge: Long): Result<BillingPolicyDto> = resultOf {
        exchange(HttpMethod.Put, "/api/admin/billing/policy", Credential.ADMIN) { json(DailyRateRequest(dailyRateTenge)) }
    }

    suspend fun updateOrganizationDailyRate(organizationId: String, dailyRateTenge: Long): Result<List<BranchBillingAccountDto>> = resultOf {
        // The answer is decoded as a list of branch accounts.
        exchange(HttpMethod.Put, "/api/admin/organizations/${organizationId.pathSegment()}/billing/daily-rate", Credential.ADMIN) {
            json(DailyRateRequest(dailyRateTenge))
        }
    }

    suspend fun updateBranchDailyRate(organizationId: String, branchId: String, dailyRateTenge: Long): Result<BranchBillingAccountDto> = resultOf {
        exchange(
            HttpMethod.Put,
            "/api/admin/organizations/${organizationId.pathSegment()}/branches/${branchId.pathSegment()}/billing/daily-rate",
            Credential.ADMIN,
        ) { json(DailyRateRequest(dailyRateTenge)) }
    }

    /**
     * Delegates with dryRun true, a blank idempotency key and no payment reference.
     */
    suspend fun dryRunBranchDailyAccessCharge(branchId: String, userId: String, chargeDate: String): Result<BillingChargeRunResultDto> =
        chargeBranchDailyAccessFee(branchId, userId, chargeDate, idempotencyKey = "", paymentReference = null, dryRun = true)

    suspend fun chargeBranchDailyAccessFee(
        branchId: String,
        userId: String,
        chargeDate: String,
        idempotencyKey: String,
        paymentReference: String?,
        dryRun: Boolean,
    ): Result<BillingChargeRunResultDto> = resultOf {
        exchange(HttpMethod.Post, "/api/admin/billing/charges", Credential.ADMIN) {
            // organizationId stays at its empty default; the request names only the branch, the
            // employee and the date.
            json(DailyAccessChargeRequest(
                branchId = branchId, userId = userId, chargeDate = chargeDate, idempotencyKey = idempotencyKey,
                paymentReference = paymentReference, dryRun = dryRun,
            ))
        }
    }

    // Charges the billing day that is current in the branch's time zone.
    suspend fun runDailyAccessCharge(
        organizationId: String,
        branchId: String,
        employeeId: String,
        dryRun: Boolean,
        idempotencyKey: String,
    ): Result<BillingChargeRunResultDto> = resultOf {
        exchange(HttpMethod.Post, "/api/admin/billing/charges", Credential.ADMIN) {
            // organizationId is filled and employeeId goes as userId, while chargeDate stays empty
            // and paymentReference stays null.
            json(DailyAccessChargeRequest(
                organizationId = organizationId, branchId = branchId, userId = employeeId,
                idempotencyKey = idempotencyKey, dryRun = dryRun,
            ))
        }
    }

    /**
     * Not wrapped in resultOf, so a non-2xx answer, a decoding error or a network error is thrown
     * straight to the caller.
     */
    suspend fun resetUserPassword(userId: String, temporaryPassword: String, reason: String): String =
        exchange<PasswordResetResultDto>(HttpMethod.Post, "/api/admin/users/${userId.pathSegment()}/password-reset", Credential.ADMIN) {
            json(PasswordResetRequest(temporaryPassword, reason))
        }.message

    /**
     * Begin returns setup data and confirmTotpRecovery below completes it, both for the same
     * organization and user path.
     */
    suspend fun beginTotpRecovery(organizationId: String, userId: String, request: TotpRecoveryBeginRequest): Result<TotpRecoverySetupDto> = resultOf {
        exchange(
            HttpMethod.Post,
            "/api/admin/organizations/${organizationId.pathSegment()}/users/${userId.pathSegment()}/totp-recovery",
            Credential.ADMIN,
        ) { json(request) }
    }

    suspend fun confirmTotpRecovery(organizationId: String, userId: String, request: TotpRecoveryConfirmRequest): Result<TotpRecoveryResultDto> = resultOf {
        exchange(
            HttpMethod.Post,
            "/api/admin/organizations/${organizationId.pathSegment()}/users/${userId.pathSegment()}/totp-recovery/confirm",
            Credential.ADMIN,
        ) { json(request) }
    }

    // Import center: the platform console (admin token) names the organization, a signed-in user
    // works on their own; rows go as parsed from the file or the pasted table.
    private val importCredential get() = if (adminToken.isNotBlank()) Credential.ADMIN else Credential.SESSION
    /**
     * Puts the organization in the query, e.g. importPath("/catalog", "org1") is
     * "/api/import-center/catalog" followed by what queryString makes of the organizationId pair.
     */
    private fun importPath(path: String, organizationId: String) = "/api/import-center$path" + queryString("organizationId" to organizationId)

    suspend fun getImportCenterCatalog(organizationId: String): Result<ImportCenterCatalogDto> = resultOf {
        exchange(HttpMethod.Get, importPath("/catalog", organizationId), importCredential)
    }

    suspend fun previewImport(organizationId: String, request: ImportCenterRequest): Result<ImportCenterPreviewDto> = resultOf {
        // Preview and apply send the same request. Preview's answer holds per-row actions and
        // errors; apply's answer is the resulting batch.
        exchange(HttpMethod.Post, importPath("/preview", organizationId), importCredential) { json(request) }
    }

    suspend fun applyImport(organizationId: String, request: ImportCenterRequest): Result<ImportCenterBatchDto> = resultOf {
        exchange(HttpMethod.Post, importPath("/apply", organizationId), importCredential) { json(request) }
    }

    suspend fun listImportBatches(organizationId: String): Result<List<ImportCenterBatchDto>> = resultOf {
        exchange(HttpMethod.Get, importPath("/batches", organizationId), importCredential)
    }

    suspend fun rollbackImportBatch(organizationId: String, batchId: String): Result<ImportCenterBatchDto> = resultOf {
        // The batch id sits in the path and the organization in the query.
        exchange(HttpMethod.Post, importPath("/batches/${batchId.pathSegment()}/rollback", organizationId), importCredential)
    }

    suspend fun exportImportDataset(organizationId: String, entityType: String): Result<ImportCenterFilePayload> = resultOf {
        // The export arrives as JSON with a file name and text content, not as a raw file.
        val export = exchange<ImportCenterExportDto>(HttpMethod.Get, importPath("/export/${entityType.pathSegment()}", organizationId), importCredential)
        // The content is encoded as UTF-8 bytes and labelled text/csv whatever the entity type.
        ImportCenterFilePayload(export.fileName, export.content.toByteArray(Charsets.UTF_8), "text/csv")
    }
}

/**
 * Sent unchanged by previewImport and applyImport; each row maps a column name to its cell text.
 */
@Serializable
data class ImportCenterRequest(val entityType: String, val fileName: String, val rows: List<Map<String, String>>)

/**
 * Decoded only inside exportImportDataset, which turns it into an ImportCenterFilePayload.
 */
@Serializable
private data class ImportCenterExportDto(val fileName: String, val content: String)
