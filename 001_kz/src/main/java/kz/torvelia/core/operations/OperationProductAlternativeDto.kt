/*
 * Serializable record for a replacement product; only sku has a default, so decoding fails without
 * productId or productName.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationProductAlternativeDto(
    val productId: String,
    /** Артикул заменяющей позиции. */
    val sku: String = "",
    /** Наименование заменяющей позиции. */
    val productName: String
)
