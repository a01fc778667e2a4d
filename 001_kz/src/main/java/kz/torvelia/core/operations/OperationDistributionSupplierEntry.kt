/*
 * Serializable supplier entry record: id, kind, date and number kept as plain strings, with the
 * tenge amount as a Long.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDistributionSupplierEntry(
    val id: String,
    val kind: String,
    val date: String,
    val number: String,
    val amountTenge: Long,
)
