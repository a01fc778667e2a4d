/*
 * Pairs an imported file's name with the result of parsing its CSV.
 */
package kz.torvelia.core.main_utils.inventory

internal data class InventoryImportPreview(
    val fileName: String,
    val result: InventoryCsvParseResult,
)
