/*
 * Holds one serializable price-list line, with retail and wholesale prices in tenge that may be
 * null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only id and name are required; decoding uses the defaults for any other missing field.
 */
@Serializable
data class OperationPriceListLineDto(
    val id: String,
    val name: String,
    val sku: String = "",
    val unit: String = "шт",
    val category: String = "",
    val retailPriceTenge: Long? = null,
    val wholesalePriceTenge: Long? = null,
)
