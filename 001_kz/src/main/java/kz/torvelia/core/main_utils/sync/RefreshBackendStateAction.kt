/*
 * Packages the screen's refresh operation as a reusable no-argument callback. It stores the
 * coroutine scope, the api client and every state holder the refresh touches. Each invocation
 * forwards all of them unchanged to refreshBackendState. Because it keeps only references, one
 * instance can be invoked any number of times, and each call acts on the holders' current
 * contents.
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
 * Implementing () -> Unit lets an instance be passed wherever a plain click or retry lambda is
 * expected, and lets remember keep the same object across recompositions.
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
     * Adds no logic of its own, and nothing here guards against repeated calls. Overlapping
     * invocations therefore reach refreshBackendState as separate calls.
     */
    override fun invoke() {
        // Several parameters share a MutableState<String> type. Named arguments pin each holder to
        // its parameter, so a reordered signature cannot silently swap two status strings.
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
