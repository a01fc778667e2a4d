/*
 * Describes one raw or finished manufacturer item; prices are whole tenge as Long, while id, stock
 * and the source product DTO may be null.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationProductDto

data class ManufacturerItem(
    val id: String?,
    val name: String,
    val sku: String,
    val barcode: String,
    val unit: String,
    val kind: ManufacturerItemKind,
    val stock: Double?,
    val purchasePriceTenge: Long,
    val salePriceTenge: Long,
    val isActive: Boolean = true,
    val source: OperationProductDto? = null
)
