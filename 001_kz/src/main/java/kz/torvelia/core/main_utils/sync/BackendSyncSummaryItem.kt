/*
 * Shows the backend sync summary as one lazy-list row, built over state holders that the caller
 * owns. On each composition it reads the current value of each holder and passes those plain
 * values to BackendSyncSummary. It also builds three callbacks, for the filter toggle, refresh and
 * replay, and hands each one the same holders so results are written back into them. The callbacks
 * are remembered with only scope and api as keys. The holders captured the first time for a given
 * scope and api pair are therefore the ones every later call writes to, so the caller must keep
 * passing the same holder instances across recompositions.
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
 * Lazy list item that shows the backend sync summary; the callbacks are remembered
 * per coroutine scope and API instance.
 */
@Suppress("FunctionNaming")
@Composable
internal fun LazyItemScope.BackendSyncSummaryItem(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    auditEvents: MutableState<List<OperationAuditLogDto>>,
    backendStatus: MutableState<String?>,
    replayingSyncJobId: MutableState<String?>,
    showOnlyProblemSyncJobs: MutableState<Boolean>,
    recoverySyncStatus: MutableState<String?>,
    backendHealth: MutableState<OperationBackendHealthDto?>,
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
    approvalPolicyStatus: MutableState<String?>
) {
    // Reading each holder's value here subscribes this item to those states, so any write made by
    // the callbacks below causes a recomposition with fresh values. BackendSyncSummary only gets
    // snapshots, so it can change state only through the callbacks.
    BackendSyncSummary(
        syncJobs = backendSyncJobs.value,
        auditEvents = auditEvents.value,
        backendStatus = backendStatus.value,
        replayingSyncJobId = replayingSyncJobId.value,
        showOnlyProblemSyncJobs = showOnlyProblemSyncJobs.value,
        onShowOnlyProblemSyncJobsChange = remember(
            scope,
            api
        ) {
            { value: Boolean ->
                showOnlyProblemSyncJobs.value = value
                // The flag is written before this call, so the showOnlyProblemSyncJobs holder
                // handed to refreshBackendState already carries the new choice. For example,
                // ticking the filter stores true first and then starts the refresh with that value
                // in place. The refresh is launched from the remembered scope and receives every
                // holder that this item displays.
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
                    approvalPolicyStatus = approvalPolicyStatus
                )
            }
        },
        onRefresh = remember(
            scope, api
        ) {
            // This action is created once per scope and api pair, not once per recomposition, so
            // BackendSyncSummary gets a stable onRefresh. It takes the same set of holders as the
            // toggle path, so a manual refresh and a filter change update the same state.
            RefreshBackendStateAction(
                scope = scope, api = api, backendStatus = backendStatus,
                showOnlyProblemSyncJobs = showOnlyProblemSyncJobs,
                recoverySyncStatus = recoverySyncStatus, backendHealth = backendHealth,
                backendSyncJobs = backendSyncJobs, auditEvents = auditEvents,
                supportCockpit = supportCockpit, supportReadiness = supportReadiness,
                policyEditor = policyEditor, sessionManagement = sessionManagement,
                bulkImportCatalog = bulkImportCatalog, approvalPolicy = approvalPolicy,
                supportStatus = supportStatus, policyEditorStatus = policyEditorStatus,
                sessionManagementStatus = sessionManagementStatus, bulkImportStatus = bulkImportStatus,
                approvalPolicyStatus = approvalPolicyStatus
            )
        },
        onReplay = remember(
            scope, api
        ) {
            // This is the only callback given replayingSyncJobId. The summary reads that value
            // back as replayingSyncJobId, so whatever this action stores there reaches the next
            // composition. Apart from that, it gets the full set of holders used by the refresh
            // paths.
            ReplayBackendSyncJobAction(
                scope = scope, api = api, replayingSyncJobId = replayingSyncJobId,
                backendStatus = backendStatus, backendSyncJobs = backendSyncJobs,
                showOnlyProblemSyncJobs = showOnlyProblemSyncJobs,
                recoverySyncStatus = recoverySyncStatus, backendHealth = backendHealth,
                auditEvents = auditEvents, supportCockpit = supportCockpit,
                supportReadiness = supportReadiness, policyEditor = policyEditor,
                sessionManagement = sessionManagement, bulkImportCatalog = bulkImportCatalog,
                approvalPolicy = approvalPolicy, supportStatus = supportStatus,
                policyEditorStatus = policyEditorStatus,
                sessionManagementStatus = sessionManagementStatus,
                bulkImportStatus = bulkImportStatus,
                approvalPolicyStatus = approvalPolicyStatus
            )
        }
    )
}
