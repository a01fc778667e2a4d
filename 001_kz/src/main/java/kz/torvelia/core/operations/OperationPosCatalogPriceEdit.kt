/*
 * Serializable warehouse price edit for one mode, holding the expected current price, the new
 * price and an operation id.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationPosCatalogPriceEdit(
    val warehouseId: String,
    val mode: OperationRetailPriceMode,
    val expectedPriceTenge: Long,
    val newPriceTenge: Long,
    val operationId: String,
)
