/*
 * Wraps a call to refreshBackendState in an object of function type () -> Unit, so it can be
 * passed wherever a no-argument callback is expected, such as BulkImportWizardCard's refresh
 * parameter. The constructor captures the scope, the API and every state holder once. Each
 * invocation forwards that same set, so every refresh writes into the same holders. The class adds
 * no logic of its own; what is loaded and how the scope is used are decided by
 * refreshBackendState.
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

/** Callback that forwards to refreshBackendState with the screen's state holders. */
internal class RefreshBackendStateAction(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val backendStatus: MutableState<String>,
    private val showOnlyProblemSyncJobs: MutableState<Boolean>,
    private val recoverySyncStatus: MutableState<String>,
    private val backendHealth: MutableState<OperationBackendHealthDto>,
    private val backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    private val auditEvents: MutableState<List<OperationAuditLogDto>>,
    private val supportCockpit: MutableState<OperationSupportCockpitDto>,
    private val supportReadiness: MutableState<OperationSupportReadinessSummaryDto>,
    private val policyEditor: MutableState<OperationSecurityPolicyEditorDto>,
    private val sessionManagement: MutableState<OperationSecuritySessionManagementDto>,
    private val bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto>,
    private val approvalPolicy: MutableState<OperationMovementApprovalPolicyDto>,
    private val supportStatus: MutableState<String>,
    private val policyEditorStatus: MutableState<String>,
    private val sessionManagementStatus: MutableState<String>,
    private val bulkImportStatus: MutableState<String>,
    private val approvalPolicyStatus: MutableState<String>,
) : () -> Unit {
    /**
     * Whoever holds the callback calls it with no arguments. It may run any number of times, and
     * each run is a separate forward call.
     */
    override fun invoke() {
        // The arguments are passed by position and must follow refreshBackendState's parameter
        // order. Several are MutableState<String>, so a swapped pair of status holders would
        // compile yet send one section's status text to another.
        refreshBackendState(scope, api, backendStatus, showOnlyProblemSyncJobs, recoverySyncStatus, backendHealth, backendSyncJobs, auditEvents, supportCockpit, supportReadiness, policyEditor, sessionManagement, bulkImportCatalog, approvalPolicy, supportStatus, policyEditorStatus, sessionManagementStatus, bulkImportStatus, approvalPolicyStatus)
    }
}
