/*
 * Pairs the accepted CSV preview rows with the per-line error messages.
 */
package kz.torvelia.core.main_utils.inventory

import kz.torvelia.core.operations.OperationUpsertProductRequest

data class InventoryCsvParseResult(val rows: List<InventoryCsvProductPreview>, val errors: List<String>) {
    /**
     * Rebuilt from rows on every access rather than stored.
     */
    val products: List<OperationUpsertProductRequest> get() = rows.map { it.product }
}
