/*
 * Renders the support cockpit card as one lazy-list item and wires its refresh button to a backend
 * reload. The class is built with shared Compose state holders for the whole backend view. On each
 * composition it reads the cockpit, readiness and status values for display. It also hands every
 * holder to a remembered RefreshBackendStateAction, so a refresh writes into the same holders the
 * card reads. Reading those values again on the next recomposition is how refreshed data reaches
 * the screen.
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
 * Holds only references to state owned by the caller and creates no state of its own, so other
 * views built from the same holders see the same values.
 */
internal class SupportCockpitItemContent(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val supportCockpit: MutableState<OperationSupportCockpitDto?>,
    private val supportReadiness: MutableState<OperationSupportReadinessSummaryDto?>,
    private val supportStatus: MutableState<String?>,
    private val backendStatus: MutableState<String?>,
    private val showOnlyProblemSyncJobs: MutableState<Boolean>,
    private val recoverySyncStatus: MutableState<String?>,
    private val backendHealth: MutableState<OperationBackendHealthDto?>,
    private val backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    private val auditEvents: MutableState<List<OperationAuditLogDto>>,
    private val policyEditor: MutableState<OperationSecurityPolicyEditorDto?>,
    private val sessionManagement: MutableState<OperationSecuritySessionManagementDto?>,
    private val bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    private val approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    private val policyEditorStatus: MutableState<String?>,
    private val sessionManagementStatus: MutableState<String?>,
    private val bulkImportStatus: MutableState<String?>,
    private val approvalPolicyStatus: MutableState<String?>,
) {
    /**
     * Each call reads the current state and emits the card; besides the remembered callback,
     * nothing is kept between compositions.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading .value here, during composition, subscribes this item to the holder, so a change
        // to supportCockpit, supportReadiness or supportStatus recomposes the card.
        val cockpit = supportCockpit.value
        val readiness = supportReadiness.value
        val status = supportStatus.value
        // The refresh callback is only rebuilt when the scope or the api instance changes.
        val refresh =
            remember(
                scope,
                api,
            ) {
                // Named arguments matter because many parameters share the type
                // MutableState<String?>; a positional swap would still compile and route one
                // status into another's holder.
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
        // A null cockpit or readiness is passed through unchanged, so SupportCockpitCard decides
        // how the empty or not-yet-loaded case looks.
        SupportCockpitCard(
            cockpit = cockpit,
            readiness = readiness,
            status = status,
            onRefresh = refresh,
        )
    }
}
