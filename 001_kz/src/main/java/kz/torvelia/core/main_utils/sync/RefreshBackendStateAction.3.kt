/*
 * Wraps a backend refresh as a reusable no-argument function object. It captures the coroutine
 * scope, the API client and every state holder the backend view shows. Each call hands all of them
 * to refreshBackendState, which receives the holders it may update. Because everything lives in
 * one instance, a composable can remember the callback and pass the same object on each
 * recomposition.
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
  * Implements () -> Unit, so an instance can go wherever a plain callback is expected and be
  * called as action().
  */
 class RefreshBackendStateAction(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val backendStatus: MutableState<String>,
    private val showOnlyProblemSyncJobs: MutableState<Boolean>,
    private val recoverySyncStatus: MutableState<String>,
    private val backendHealth: MutableState<OperationBackendHealthDto>,
    private val backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    private val auditEvents: MutableState<List<OperationAuditLogDto>>,
    private val supportCockpit: MutableState<OperationSupportCockpitDto>,
    private val supportReadiness: MutableState<OperationSupportReadinessSummaryDto? >,
    private val policyEditor: MutableState<OperationSecurityPolicyEditorDto? >,
    private val sessionManagement: MutableState<OperationSecuritySessionManagementDto?  >,
    private val bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    private val approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    private val supportStatus: MutableState<String>,
    private val policyEditorStatus: MutableState<String>,
    private val sessionManagementStatus: MutableState<String>,
    private val bulkImportStatus: MutableState<String>,
    private val approvalPolicyStatus: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        // Forwards in the constructor's order. Several MutableState<String> parameters sit side by
        // side, so this order must match refreshBackendState's signature exactly, or status text
        // lands in the wrong holder.
        refreshBackendState(
            scope,
            api,
            backendStatus,
            showOnlyProblemSyncJobs,
            recoverySyncStatus,
            backendHealth,
            backendSyncJobs,
            auditEvents,
            supportCockpit, supportReadiness, policyEditor, sessionManagement, bulkImportCatalog, approvalPolicy, supportStatus ,
            policyEditorStatus, sessionManagementStatus, bulkImportStatus, approvalPolicyStatus
        )
    }
}
