/*
 * Holds the reconciliation screen's state and derives filtered lists from the loaded summary;
 * filters change by copying with new selections, and the lists recompute on every read.
 */
package kz.torvelia.core.main_utils.integrations

import kz.torvelia.core.operations.OperationReconciliationMismatchDto
import kz.torvelia.core.operations.OperationReconciliationSummaryDto

data class ReconciliationCenterPresentationState(
    val summary: OperationReconciliationSummaryDto? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val actionStatus: String? = null,
    val selectedEntity: String = "all",
    val selectedSeverity: String = "all",
    val selectedMismatch: OperationReconciliationMismatchDto? = null,
) {
    /**
     * Empty when there is no summary; "all" disables a filter, entity must match exactly, severity
     * ignores case ("critical" keeps "CRITICAL").
     */
    val mismatches: List<OperationReconciliationMismatchDto>
        get() = summary?.mismatches.orEmpty()
            .filter { selectedEntity == "all" || it.entityType == selectedEntity }
            .filter { selectedSeverity == "all" || it.severity.equals(selectedSeverity, ignoreCase = true) }

    /**
     * "all" always comes first; with no summary the list is just ["all"].
     */
    val entities: List<String>
        get() = listOf("all") + summary?.entities.orEmpty().map { it.entityType }.distinct()

    val severities: List<String>
        get() = listOf("all", "critical", "warning")
}
