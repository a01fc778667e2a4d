/*
 * Serializable record of one dated ledger change in whole tenge, tied to a source document number.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDistributionLedgerEntry(
    val date: String,
    val kind: String,
    val sourceNumber: String,
    val deltaTenge: Long,
)
