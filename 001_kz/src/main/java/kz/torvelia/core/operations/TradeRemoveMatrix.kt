/*
 * Serializable record that pairs a branch id with another id.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class TradeRemoveMatrix(
    val branchId: String,
    val id: String
)
