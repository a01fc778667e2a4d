/*
 * Holds one statement's id, number, string period bounds, warehouse name and Long closing balance.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The plugin-generated serializer maps each constructor property by its name.
 */
@Serializable
data class OperationDistributionStatement(
    val id: String,
    val number: String,
    val periodFrom: String,
    val periodTo: String,
    val warehouseName: String,
    val closingBalanceTenge: Long,
)
