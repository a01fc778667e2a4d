/*
 * Serializable record pairing an expected catalog price with a new price, both Long tenge values.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationPosLinePriceOverride(val expectedCatalogPriceTenge: Long, val newPriceTenge: Long)
