/*
 * Renders the security policy editor preview as one lazy list entry. The item holds the caller's
 * shared state holders for the backend view and shows the current editor and its status text. It
 * hands the preview card a refresh callback built from those same holders, so a refresh writes
 * into state that this item and other views read.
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
  * Keeps references to the MutableState holders, not their values, so every write made through a
  * holder is seen wherever that holder is read.
  */
 class SyncPolicyEditorItem(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val policyEditor: MutableState<OperationSecurityPolicyEditorDto?>,
    private val policyEditorStatus: MutableState<String?>,
    private val backendStatus: MutableState<String?>,
    private val showOnlyProblemSyncJobs: MutableState<Boolean>,
    private val recoverySyncStatus: MutableState<String?>,
    private val backendHealth: MutableState<OperationBackendHealthDto?>,
    private val backendSyncJobs: MutableState<List<OperationSyncJobDto>>,
    private val auditEvents: MutableState<List<OperationAuditLogDto>>,
    private val supportCockpit: MutableState<OperationSupportCockpitDto?>,
    private val supportReadiness: MutableState<OperationSupportReadinessSummaryDto?>,
    private val sessionManagement: MutableState<OperationSecuritySessionManagementDto?>,
    private val bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    private val approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    private val supportStatus: MutableState<String?>,
    private val sessionManagementStatus: MutableState<String?>,
    private val bulkImportStatus: MutableState<String?>,
    private val approvalPolicyStatus: MutableState<String?>,
    ) {

        @Composable
        operator fun invoke(item: LazyItemScope) {
            // Reading .value during composition subscribes this item to both holders, so replacing
            // the editor or its status recomposes the card with the new pair.
            val editor = policyEditor.value
            val status = policyEditorStatus.value
            // The refresh action is rebuilt only when the scope or the api changes.
            val refreshAction = remember(scope, api) {
                // Arguments are positional and follow the action's constructor order, where
                // policyEditor comes after supportReadiness. Many of them share the type
                // MutableState<String>, so a swap still compiles but writes to the wrong holder.
                // Since only scope and api are keys, holder instances passed in later are ignored.
                RefreshBackendStateAction(
                    scope,
                    api,
                    backendStatus, showOnlyProblemSyncJobs, recoverySyncStatus, backendHealth, backendSyncJobs, auditEvents,
                    supportCockpit, supportReadiness, policyEditor, sessionManagement, bulkImportCatalog, approvalPolicy, supportStatus,
                    policyEditorStatus, sessionManagementStatus, bulkImportStatus, approvalPolicyStatus)
            }
            PolicyEditorPreviewCard(editor, status , refreshAction)
        }

    }
