/*
 * Holds one purchase suggestion for a product at a warehouse, with quantity, estimated cost in
 * tenge, reason and priority.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts absent keys: text becomes empty, amounts zero
 * and priority LOW.
 */
@Serializable
data class OperationAnalyticsPurchaseRecommendationDto(
    val productId: String = "",
    val sku: String = "",
    val productName: String = "",
    val warehouseId: String = "",
    val warehouseName: String = "",
    val suggestedOrderQuantity: Double = 0.0,
    val estimatedPurchaseTenge: Long = 0L,
    val reason: String = "",
    val priority: String = "LOW"
)
