/*
 * Holds one serializable picking-list line: product, quantity with unit, and storage zone, cell
 * and warehouse.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding fails without lineNumber, productName and quantity; other missing fields take their
 * defaults.
 */
@Serializable
data class OperationPickingListItemDto(
    val lineNumber: Int,
    val productId: String? = null,
    val sku: String = "",
    val productName: String,
    val quantity: Double,
    val unit: String = "шт",
    val storageZone: String = "",
    val storageCell: String = "",
    val warehouseId: String? = null,
    val warehouseName: String = ""
)
