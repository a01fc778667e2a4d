/*
 * Pairs a product upsert request with the CSV row number it came from.
 */
package kz.torvelia.core.main_utils.inventory

import kz.torvelia.core.operations.OperationUpsertProductRequest

data class InventoryCsvProductPreview(
    val rowNumber: Int,
    val product: OperationUpsertProductRequest,
)
