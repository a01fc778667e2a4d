package kz.torvelia.core.main_utils.orders

/**
 * Pairs a file name with the orders and errors parsed from it.
 */
internal data class OrderBulkImportPreview(
    val fileName: String,
    val result: OrderCsvParseResult
)
