/*
 * Serializable quoted line holding a product's quantity, with its unit price and amount as whole
 * tenge.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationRetailQuotedLine(
    val productId: String,
    val quantity: Double,
    val unitPriceTenge: Long,
    val amountTenge: Long,
)
