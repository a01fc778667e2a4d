/*
 * Serializable supplier advance record holding its id, number and available tenge amount as a
 * Long.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDistributionSupplierAdvance(
    val id: String,
    val number: String,
    val availableTenge: Long,
)
