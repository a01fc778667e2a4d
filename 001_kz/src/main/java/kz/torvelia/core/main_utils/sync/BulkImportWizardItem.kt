/*
 * Fills one lazy-list item with BulkImportWizardCard, which shows the current bulk import catalog
 * and status and gets a refresh callback. The class keeps a coroutine scope, the operations API
 * and seventeen MutableState holders that the rest of the screen also uses. Only the two bulk
 * import holders are read here. Every holder is handed to RefreshBackendStateAction, so a refresh
 * can write its results back into them.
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
 * The caller owns these holders. This class never replaces them; it only reads two values and
 * passes the references on.
 */
internal class BulkImportWizardItem(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val bulkImportCatalog: MutableState<OperationBulkImportWizardCatalogDto?>,
    private val bulkImportStatus: MutableState<String?>,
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
    private val approvalPolicy: MutableState<OperationMovementApprovalPolicyDto?>,
    private val supportStatus: MutableState<String?>,
    private val policyEditorStatus: MutableState<String?>,
    private val sessionManagementStatus: MutableState<String?>,
    private val approvalPolicyStatus: MutableState<String?>,
) {

    /**
     * Because Content is an extension on LazyItemScope, it can only be called inside a lazy list
     * item block.
     */
    @Composable
    fun LazyItemScope.Content() {
                        // Reading .value on both holders during composition subscribes this item
                        // to them, so a new catalog or status string redraws the card.
                        BulkImportWizardCard(
                            bulkImportCatalog.value,
                            bulkImportStatus.value,
                            // Refresh callback is kept across recompositions until scope or api change
                            remember(scope, api) {
                                // The arguments are positional and several share the type
                                // MutableState<String>. Their order here must match the
                                // RefreshBackendStateAction constructor, not this class's field
                                // order, and swapping two status holders would still compile. The
                                // holders are not remember keys, so the action keeps the holder
                                // instances captured on the first composition.
                                RefreshBackendStateAction(scope, api, backendStatus, showOnlyProblemSyncJobs, recoverySyncStatus, backendHealth, backendSyncJobs, auditEvents, supportCockpit, supportReadiness, policyEditor, sessionManagement, bulkImportCatalog, approvalPolicy, supportStatus, policyEditorStatus, sessionManagementStatus, bulkImportStatus, approvalPolicyStatus)
                            },
                        )
    }
}
