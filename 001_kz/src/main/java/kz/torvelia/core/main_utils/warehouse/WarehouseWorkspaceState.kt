/*
 * Holds loaded warehouses, stock balances and movement documents grouped by string key, with
 * loading and error fields.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationWarehouseDto

/**
 * A default instance starts as loading, with empty data and no error.
 */
internal data class WarehouseWorkspaceState(
    val warehouses: List<OperationWarehouseDto> = emptyList(),
    val balances: List<OperationStockBalanceDto> = emptyList(),
    val documents: Map<String, List<OperationMovementDocumentDto>> = emptyMap(),
    val loading: Boolean = true,
    val error: String? = null
)
