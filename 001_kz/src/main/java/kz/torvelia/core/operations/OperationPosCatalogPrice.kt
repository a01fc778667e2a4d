/*
 * Serializable pairing of a product with its price in tenge for one retail price mode.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationPosCatalogPrice(
    val productId: String,
    val mode: OperationRetailPriceMode,
    val priceTenge: Long,
)
