/*
 * Shows the movement approval policy card from the current policy and its status text, and
 * connects the card's refresh button to an ApprovalPolicyRefreshAction. Only approvalPolicy and
 * approvalPolicyStatus are read for display. Every other MutableState is passed unchanged to the
 * action, so any results it writes land in Compose state that other composables can also observe.
 */
package kz.torvelia.core.main_utils.sync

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
 * Reading approvalPolicy.value and approvalPolicyStatus.value during composition subscribes this
 * function to those two holders only, so a change to them recomposes the card while changes to the
 * pass-through holders do not.
 */
@Composable
internal fun MovementApprovalPolicyItem(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    approvalPolicyStatus: MutableState<String?>,
    backendStatus: MutableState<String?>,
    showOnlyProblemSyncJobs: MutableState<Boolean>,
    recoverySyncStatus: MutableState<String?>,
    backendHealth: MutableState<OperationBackendHealthDto?>,
    backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    auditEvents: MutableState<List<OperationAuditLogDto>>,
    supportCockpit: MutableState<OperationSupportCockpitDto?>,
    supportReadiness: MutableState<OperationSupportReadinessSummaryDto?>,
    policyEditor: MutableState<OperationSecurityPolicyEditorDto?>,
    sessionManagement: MutableState<OperationSecuritySessionManagementDto?>,
    bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    supportStatus: MutableState<String?>,
    policyEditorStatus: MutableState<String?>,
    sessionManagementStatus: MutableState<String?>,
    bulkImportStatus: MutableState<String?>,
) {
    MovementApprovalPolicyCard(
        approvalPolicy = approvalPolicy.value,
        approvalPolicyStatus = approvalPolicyStatus.value,
        onRefresh = remember(scope, api) {
            // The action is remembered with scope and api as its only keys, so the same instance
            // is kept across recompositions. Callers must therefore keep handing in the same state
            // holders, because the remembered action keeps writing to the ones it was built with.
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
        },
    )
}
