/*
 * Carries one integer count per entity kind plus a text message, as a single serializable record.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Because message has a default, kotlinx.serialization accepts input that omits it.
 */
@Serializable
data class OperationDemoResetSummaryDto(
    val organizations: Int,
    val users: Int,
    val branches: Int,
    val departments: Int,
    val warehouses: Int,
    val counterparties: Int,
    val products: Int,
    val stockBalances: Int,
    val movementDocuments: Int,
    val visits: Int,
    val message: String = "",
)
