/*
 * Wraps a call to refreshBackendState as a no-argument function object, so it can be handed to any
 * () -> Unit slot without repeating the long argument list. The constructor fixes a scope, the
 * operations api and state holders for backend health, sync jobs, audit events, support, policy,
 * session, bulk-import and approval data, along with their status strings. Every call forwards
 * exactly the same holder instances, so the creator of the action and anything else reading those
 * holders share one set of state.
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
 * No field is ever reassigned, because each one is a val referring to a holder created outside
 * this class. Swapping in a different holder therefore means building a new action.
 */
internal class RefreshBackendStateAction(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val backendStatus: MutableState<String>,
    private val showOnlyProblemSyncJobs: MutableState<Boolean>,
    private val recoverySyncStatus: MutableState<String>,
    private val backendHealth: MutableState<OperationBackendHealthDto?>,
    private val backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    private val auditEvents: MutableState<List<OperationAuditLogDto>>,
    private val supportCockpit: MutableState<OperationSupportCockpitDto?>,
    private val supportReadiness: MutableState<OperationSupportReadinessSummaryDto?>,
    private val policyEditor: MutableState<OperationSecurityPolicyEditorDto?>,
    private val sessionManagement: MutableState<OperationSecuritySessionManagementDto?>,
    private val bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    private val approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    private val supportStatus: MutableState<String>,
    private val policyEditorStatus: MutableState<String>,
    private val sessionManagementStatus: MutableState<String>,
    private val bulkImportStatus: MutableState<String>,
    private val approvalPolicyStatus: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Named arguments matter here because seven parameters share the type
        // MutableState<String>. A positional swap would still compile and quietly send one status
        // text to the wrong holder.
        refreshBackendState(
            scope = scope,
            api = api,
            backendStatus = backendStatus,
            showOnlyProblemSyncJobs = showOnlyProblemSyncJobs,
            recoverySyncStatus = recoverySyncStatus,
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
        )
    }
}
