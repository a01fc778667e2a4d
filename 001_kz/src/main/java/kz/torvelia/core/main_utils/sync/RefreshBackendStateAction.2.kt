/*
 * Packages the full set of backend-view state holders into a no-argument callback that reruns
 * refreshBackendState. The class implements the () -> Unit function type, so an instance can be
 * passed wherever a plain click handler is expected, such as the card's onRefresh. It stores the
 * scope, the api and every holder when constructed. Each invoke forwards them unchanged, so
 * repeated clicks always target the same holders.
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
 * Fields mirror the parameters of refreshBackendState one to one. Adding a holder there means
 * adding it here, in invoke, and where SupportCockpitItemContent builds this action.
 */
internal class RefreshBackendStateAction(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val backendStatus: MutableState<String?>,
    private val showOnlyProblemSyncJobs: MutableState<Boolean>,
    private val recoverySyncStatus: MutableState<String?>,
    private val backendHealth: MutableState<OperationBackendHealthDto?>,
    private val backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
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
) : () -> Unit {
    /**
     * Takes no arguments and returns Unit; all inputs come from the constructor, so one instance
     * behaves the same on every call.
     */
    override fun invoke() {
        // Every argument is passed by name because several holders share a type, and the names tie
        // each one to its matching parameter regardless of declaration order.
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
