/*
 * Serializable change of one supplier product in one warehouse: whether it is offered and its
 * minimum base quantity as text.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierProductPatch(
    val itemId: String,
    val warehouseId: String,
    val enabled: Boolean,
    val minimumBaseQuantity: String
)
