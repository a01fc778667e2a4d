/*
 * Starts a full reload of the backend operations snapshot. It groups the screen's separate state
 * holders into one SystemRefreshSnapshotTargets and hands that to loadBackendStateSnapshot with a
 * fixed loading message. The function does no loading or waiting itself; that is left to
 * loadBackendStateSnapshot, which receives the coroutine scope.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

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
