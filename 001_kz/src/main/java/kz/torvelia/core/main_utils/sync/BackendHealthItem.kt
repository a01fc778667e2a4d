/*
 * Renders one lazy-list item that shows backend health and gives it a refresh callback built from
 * the screen's shared state holders. The holders are owned elsewhere and passed in. Each
 * composition remembers a RefreshBackendStateAction built from those holders. It then hands
 * BackendHealthCard the current health snapshot, the status text and that callback. Only
 * backendHealth and backendStatus are read here, so changes to them alone recompose this item; the
 * other holders are just carried through to the refresh action.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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
 * Every holder is kept by reference, so a value written through the refresh action lands in the
 * same state that other composables read.
 */
internal class BackendHealthItem(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val backendHealth: MutableState<OperationBackendHealthDto?>,
    private val backendStatus: MutableState<String?>,
    private val showOnlyProblemSyncJobs: MutableState<Boolean>,
    private val recoverySyncStatus: MutableState<String?>,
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
) {
    /**
     * Takes the enclosing LazyItemScope and runs its body with it as receiver, the same way a lazy
     * list's item block does.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = with(itemScope) {
        // The refresh callback is rebuilt only when the scope or the api instance changes.
        val refreshState = remember(scope, api) {
            // The action captures the holder objects rather than their current values, so a
            // remembered instance does not go stale as values change. Because the holders are not
            // remember keys, the same holder instances must keep being passed for as long as scope
            // and api stay the same.
            RefreshBackendStateAction(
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
        // Reading .value here subscribes this composition to both states, so a new health DTO or
        // status string redraws the card. A null health value is passed straight through to the
        // card.
        BackendHealthCard(
            backendHealth.value,
            backendStatus.value,
            refreshState,
        )
    }
}
