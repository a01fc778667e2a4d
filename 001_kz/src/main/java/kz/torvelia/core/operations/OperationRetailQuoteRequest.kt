/*
 * Serializable request to price a list of items at one warehouse under one price mode.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationRetailQuoteRequest(
    val warehouseId: String,
    val mode: OperationRetailPriceMode,
    val items: List<OperationRetailQuoteItem>,
)
