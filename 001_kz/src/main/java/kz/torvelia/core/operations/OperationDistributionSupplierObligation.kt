package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** A supplier obligation for a receipt, with amounts in tenge. */
@Serializable
data class OperationDistributionSupplierObligation(
    val receiptId: String,
    val number: String,
    val dueOn: String,
    val outstandingTenge: Long,
    val refundableTenge: Long,
)
