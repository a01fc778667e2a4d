/*
 * Serializable data holding a production recipe's name, output product and quantity, active flag
 * and item list.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When id, isActive or items are left out of the input, they decode to null, true or an empty
 * list.
 */
@Serializable
data class OperationUpsertProductionRecipeRequest(
    val id: String? = null,
    val name: String,
    val outputProductId: String,
    val outputQuantity: Double,
    val isActive: Boolean = true,
    val items: List<OperationProductionRecipeItemDto> = emptyList()
)
