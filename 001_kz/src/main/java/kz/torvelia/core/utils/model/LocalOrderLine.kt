package kz.torvelia.core.utils.model

import kotlinx.serialization.Serializable

/**
 * Локальная модель позиции заказа
 */
@Serializable
data class LocalOrderLine(
    val productId: String,
    val productName: String,
    val quantity: Double,
    val priceTenge: Long,
    val amountTenge: Long,
    val unit: String = "шт",
    val sku: String = "",
    val comment: String = ""
)
