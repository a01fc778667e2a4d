/*
 * Renders the session-management card inside a lazy list. It reads the current session snapshot
 * and status text and pairs them with two callbacks. The refresh callback reloads the whole
 * backend snapshot through refreshBackendState and writes into every state holder passed here. The
 * session action is built from only the scope, api and the two session states. Both callbacks are
 * remembered, so recompositions reuse them instead of building new ones.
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

@Composable
internal fun LazyItemScope.SessionManagementCard(
    sessionManagement: MutableState<OperationSecuritySessionManagementDto?>,
    sessionManagementStatus: MutableState<String?>,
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
    bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    supportStatus: MutableState<String?>,
    policyEditorStatus: MutableState<String?>,
    bulkImportStatus: MutableState<String?>,
    approvalPolicyStatus: MutableState<String?>,
) {
    // Reading .value here, during composition, subscribes this card to both states. Any write to
    // them from either callback then recomposes the card with the new values.
    val sessionManagementValue = sessionManagement.value
    val sessionManagementStatusValue = sessionManagementStatus.value
    // Keyed only on scope and api, so the same lambda is kept across recompositions while those
    // two stay the same. It captures the MutableState holders themselves, not their values, so
    // each call reads and writes their current contents.
    val refreshAction: () -> Unit = remember(scope, api) {
        {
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
    // Uses the same keys as refreshAction. The action receives only the session snapshot and its
    // status holder, so through it only those two states can be written.
    val sessionAction = remember(scope, api) {
        RevokeMobileDeviceAction(
            scope = scope,
            api = api,
            sessionManagementStatus = sessionManagementStatus,
            sessionManagement = sessionManagement,
        )
    }

    // The overload gets the values read above, not the state holders, so it sees what was current
    // at this composition. A new composition brings updated values after either callback writes.
    SessionManagementCard(
        sessionManagementValue,
        sessionManagementStatusValue,
        refreshAction,
        sessionAction,
    )
}
