/*
 * Holds one material line of a manufacturing operation as a serializable record, with every
 * quantity, factor and cost kept as a string, not a number.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only the first six fields are required; packaging defaults to none with factor "1", and lots to
 * an empty list.
 */
@Serializable
data class ManufacturingMaterial(
    val productId: String,
    val name: String,
    val unit: String,
    val scale: Int,
    val quantity: String,
    val enteredQuantity: String,
    val packagingId: String? = null,
    val packagingLabel: String = "",
    val packagingFactor: String = "1",
    val plannedQuantity: String = "",
    val actualQuantity: String = "",
    val lossQuantity: String = "",
    val cost: String? = null,
    val lots: List<ManufacturingLot> = emptyList()
)
