/*
 * Wraps a call to replayBackendSyncJob as a function object that takes a single sync job. This
 * lets each job get a replay handler without repeating the long argument list. The constructor
 * fixes the scope, the api, the replayingSyncJobId holder and the backend, support, policy,
 * session, bulk-import and approval holders, so only the job varies from one call to the next.
 * Every call forwards the same holder instances, so all replays made through one action share a
 * single set of state.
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
 * Implements (OperationSyncJobDto) -> Unit, so an instance can be passed directly wherever a
 * per-job callback of that type is expected.
 */
internal class ReplayBackendSyncJobAction(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val replayingSyncJobId: MutableState<String?>,
    private val backendStatus: MutableState<String?>,
    private val backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    private val showOnlyProblemSyncJobs: MutableState<Boolean>,
    private val recoverySyncStatus: MutableState<String?>,
    private val backendHealth: MutableState<OperationBackendHealthDto?>,
    private val auditEvents: MutableState<List<OperationAuditLogDto>>,
    private val supportCockpit: MutableState<OperationSupportCockpitDto?>,
    private val supportReadiness: MutableState<OperationSupportReadinessSummaryDto?>,
    private val policyEditor: MutableState<OperationSecurityPolicyEditorDto?>,
    private val sessionManagement: MutableState<OperationSecuritySessionManagementDto?>,
    private val bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    private val approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    private val supportStatus: MutableState<String?>,
    private val policyEditorStatus: MutableState<String?>,
    private val sessionManagementStatus: MutableState<String?>,
    private val bulkImportStatus: MutableState<String?>,
    private val approvalPolicyStatus: MutableState<String?>,
) : (OperationSyncJobDto) -> Unit {
    override fun invoke(job: OperationSyncJobDto) {
        // Names keep the seven MutableState<String> holders and the nullable replayingSyncJobId
        // from being swapped silently. Because every argument is named, putting job last has no
        // effect on which parameter receives it.
        replayBackendSyncJob(
            scope = scope,
            api = api,
            replayingSyncJobId = replayingSyncJobId,
            backendStatus = backendStatus,
            backendSyncJobs = backendSyncJobs,
            showOnlyProblemSyncJobs = showOnlyProblemSyncJobs,
            recoverySyncStatus = recoverySyncStatus,
            backendHealth = backendHealth,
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
            job = job,
        )
    }
}
