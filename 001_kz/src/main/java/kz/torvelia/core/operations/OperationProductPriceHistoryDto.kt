/*
 * Holds one product price change, old and new purchase and sale prices, as a serializable record.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding requires id, organizationId, productId and createdAt; other missing fields take their
 * defaults, with zero prices and source "MANUAL".
 */
@Serializable
data class OperationProductPriceHistoryDto(
    val id: String,
    val organizationId: String,
    val productId: String,
    val sku: String = "",
    val productName: String = "",
    val oldPurchasePriceTenge: Long = 0,
    val newPurchasePriceTenge: Long = 0,
    val oldSalePriceTenge: Long = 0,
    val newSalePriceTenge: Long = 0,
    val source: String = "MANUAL",
    val createdBy: String = "",
    val createdAt: Long,
)
