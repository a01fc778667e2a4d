/*
 * Holds one production recipe as a serializable record: the output product with its quantity and
 * unit, a list of recipe items, and an active flag.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be absent and take those defaults, while fields without
 * defaults, such as outputQuantity and createdAt, must be present.
 */
@Serializable
data class OperationProductionRecipeDto(
    val id: String,
    val organizationId: String,
    val name: String,
    val outputProductId: String,
    val outputProductName: String,
    val outputQuantity: Double,
    val outputUnit: String = "шт",
    val outputIsSemiFinished: Boolean = false,
    val isActive: Boolean = true,
    val items: List<OperationProductionRecipeItemDto> = emptyList(),
    val createdAt: Long,
)
