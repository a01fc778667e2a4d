/*
 * Starts a full reload of the backend operations snapshot. It groups the screen's separate state
 * holders into one SystemRefreshSnapshotTargets and hands that to loadBackendStateSnapshot with a
 * fixed loading message. The function does no loading or waiting itself; that is left to
 * loadBackendStateSnapshot, which receives the coroutine scope.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationSyncJobComparator

import kz.torvelia.core.operations.OperationAuditLogDto
import kz.torvelia.core.operations.OperationBackendHealthDto
import kz.torvelia.core.operations.OperationBulkImportWizardCatalogDto
import kz.torvelia.core.operations.OperationMovementApprovalPolicyDto
import kz.torvelia.core.operations.OperationSecurityPolicyEditorDto
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OperationSupportCockpitDto
import kz.torvelia.core.operations.OperationSupportReadinessSummaryDto
import kz.torvelia.core.operations.OperationSyncJobDto
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * Each holder is a separate parameter so callers such as the session card can pass their own.
 * backendStatus is the one mapped to the targets' general statusState. showOnlyProblemSyncJobs
 * never enters the targets and is read only inside the job summarizer below.
 */
internal fun refreshBackendState(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    backendStatus: MutableState<String?>,
    showOnlyProblemSyncJobs: MutableState<Boolean>,
    recoverySyncStatus: MutableState<String?>,
    backendHealth: MutableState<OperationBackendHealthDto?>,
    backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    auditEvents: MutableState<List<OperationAuditLogDto>>,
    supportCockpit: MutableState<OperationSupportCockpitDto?>,
    supportReadiness: MutableState<OperationSupportReadinessSummaryDto?>,
    policyEditor: MutableState<OperationSecurityPolicyEditorDto?>,
    sessionManagement: MutableState<OperationSecuritySessionManagementDto?>,
    bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    supportStatus: MutableState<String?>,
    policyEditorStatus: MutableState<String?>,
    sessionManagementStatus: MutableState<String?>,
    bulkImportStatus: MutableState<String?>,
    approvalPolicyStatus: MutableState<String?>,
) {
    // The summarizer lambda reads showOnlyProblemSyncJobs.value each time it is invoked, not when
    // refreshBackendState is called. So summarizeBackendSyncJobs gets the flag as it stands at
    // summary time. includeSyncJobsInMessage = true has loadBackendStateSnapshot include the sync
    // jobs in its status message.
    loadBackendStateSnapshot(
        scope = scope,
        api = api,
        loadingMessage = "Загрузка серверного здоровья и sync jobs…",
        targets = SystemRefreshSnapshotTargets(
            statusState = backendStatus,
            backendHealth = backendHealth,
            backendSyncJobs = backendSyncJobs,
            auditEvents = auditEvents,
            supportCockpit = supportCockpit,
            supportReadiness = supportReadiness,
            policyEditor = policyEditor,
            sessionManagement = sessionManagement,
            bulkImportCatalog = bulkImportCatalog,
            approvalPolicy = approvalPolicy,
            supportStatus = supportStatus,
            policyEditorStatus = policyEditorStatus,
            sessionManagementStatus = sessionManagementStatus,
            bulkImportStatus = bulkImportStatus,
            approvalPolicyStatus = approvalPolicyStatus,
        ),
        summarizeBackendSyncJobs = { jobs -> summarizeBackendSyncJobs(jobs, showOnlyProblemSyncJobs.value) },
        includeSyncJobsInMessage = true,
    )
}

/** The holders one backend state load writes: statusState gets the overall line, each section its own. */
internal class SystemRefreshSnapshotTargets(
    val statusState: MutableState<String?>,
    val backendHealth: MutableState<OperationBackendHealthDto?>,
    val backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    val auditEvents: MutableState<List<OperationAuditLogDto>>,
    val supportCockpit: MutableState<OperationSupportCockpitDto?>,
    val supportReadiness: MutableState<OperationSupportReadinessSummaryDto?>,
    val policyEditor: MutableState<OperationSecurityPolicyEditorDto?>,
    val sessionManagement: MutableState<OperationSecuritySessionManagementDto?>,
    val bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    val approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    val supportStatus: MutableState<String?>,
    val policyEditorStatus: MutableState<String?>,
    val sessionManagementStatus: MutableState<String?>,
    val bulkImportStatus: MutableState<String?>,
    val approvalPolicyStatus: MutableState<String?>,
)

/**
 * Shows [loadingMessage], then loads every section of the backend state in [scope]: health, sync
 * jobs (through [summarizeBackendSyncJobs]), audit events, support cockpit and readiness, security
 * policy editor, sessions, bulk import catalog and movement approval policy. A section that loads
 * replaces its value and clears its status; one that fails keeps its last value and shows the error
 * in its status. The overall line ends with the health status, and the job count when
 * [includeSyncJobsInMessage].
 */
internal fun loadBackendStateSnapshot(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    loadingMessage: String,
    targets: SystemRefreshSnapshotTargets,
    summarizeBackendSyncJobs: (List<OperationSyncJobDto>) -> List<OperationSyncJobDto>,
    includeSyncJobsInMessage: Boolean,
) {
    targets.statusState.value = loadingMessage
    scope.launch {
        val health = api.getBackendHealth().onSuccess { targets.backendHealth.value = it }
        val jobs = api.listSyncJobs().map(summarizeBackendSyncJobs).onSuccess { targets.backendSyncJobs.value = it }
        val audit = api.listAuditEvents(limit = 50).onSuccess { targets.auditEvents.value = it }
        api.getSupportCockpit().into(targets.supportCockpit, targets.supportStatus)
        api.getSupportReadiness().onSuccess { targets.supportReadiness.value = it }
            .onFailure { targets.supportStatus.value = it.message ?: backendStateFailedText() }
        api.getSecurityPolicyEditor().into(targets.policyEditor, targets.policyEditorStatus)
        api.getSecuritySessions().into(targets.sessionManagement, targets.sessionManagementStatus)
        api.getBulkImportCatalog().into(targets.bulkImportCatalog, targets.bulkImportStatus)
        api.getMovementApprovalPolicy().into(targets.approvalPolicy, targets.approvalPolicyStatus)
        targets.statusState.value = health.fold(
            onSuccess = { dto ->
                listOfNotNull(
                    localizedUiText("Сервер: {status}", "Сервер: {status}", "Server: {status}", "Sunucu: {status}", "status" to dto.status),
                    jobs.getOrNull()?.takeIf { includeSyncJobsInMessage }?.let { "sync jobs: ${it.size}" },
                    jobs.exceptionOrNull()?.let { "sync jobs: ${it.message ?: backendStateFailedText()}" },
                    audit.exceptionOrNull()?.let { "audit: ${it.message ?: backendStateFailedText()}" },
                ).joinToString(" · ")
            },
            onFailure = { it.message ?: backendStateFailedText() },
        )
    }
}

private fun <T> Result<T>.into(value: MutableState<T?>, status: MutableState<String?>) {
    onSuccess { value.value = it; status.value = null }
    onFailure { status.value = it.message ?: backendStateFailedText() }
}

private fun backendStateFailedText(): String =
    localizedUiText("Не удалось загрузить данные сервера", "Сервер деректерін жүктеу мүмкін болмады", "Could not load server data", "Sunucu verileri yüklenemedi")

/** Newest first; with [onlyProblems] only jobs that failed, were blocked or wait for a retry. */
internal fun summarizeBackendSyncJobs(jobs: List<OperationSyncJobDto>, onlyProblems: Boolean): List<OperationSyncJobDto> =
    jobs.filter { !onlyProblems || it.status.uppercase() in problemSyncJobStatuses }
        .sortedWith(OperationSyncJobComparator())

internal val problemSyncJobStatuses = setOf("FAILED", "BLOCKED", "RETRYING", "DEAD_LETTER")
