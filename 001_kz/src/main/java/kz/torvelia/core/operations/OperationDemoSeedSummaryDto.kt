/*
 * Carries five entity counts and a message, serialized with kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Input without a message field still decodes, because message defaults to empty.
 */
@Serializable
data class OperationDemoSeedSummaryDto(
    val organizations: Int,
    val branches: Int,
    val employees: Int,
    val counterparties: Int,
    val products: Int,
    val message: String = "",
)
