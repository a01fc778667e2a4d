/*
 * Holds one serializable price-list row for a visit operation, with prices in whole tenge.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only productName and priceTenge are required when decoding; missing fields default to empty or
 * zero.
 */
@Serializable
data class OperationVisitPriceListItemDto(
    val productId: String = "",
    val sku: String = "",
    val productName: String,
    val priceTenge: Long,
    val availableQuantity: Double = 0.0,
    // Цена по акции (в тенге)
    val promoPriceTenge: Long = 0,
)
