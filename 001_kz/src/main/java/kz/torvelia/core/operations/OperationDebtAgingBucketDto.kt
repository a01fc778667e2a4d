/*
 * Serializable aging bucket: bucket and label are required, while amount and document count
 * default to zero.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDebtAgingBucketDto(
    val bucket: String,
    val label: String,
    val amountTenge: Long = 0,
    val documentCount: Int = 0
)
