/*
 * Holds one customer's serializable account snapshot in tenge for a scope and business date, with
 * optional warehouse, branch, terms revision and credit.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer from these properties, so renaming one changes
 * its serialized key.
 */
@Serializable
data class OperationDistributionCustomerAccount(
    val customerId: String,
    val warehouseId: String?,
    val branchId: String?,
    val scopeName: String,
    val businessDate: String,
    val paymentTermDays: Int,
    val termsRevision: Int?,
    val recognizedTenge: Long,
    val outstandingTenge: Long,
    val advancesReceivedTenge: Long,
    val advancesRefundedTenge: Long,
    val credit: OperationDistributionCustomerCredit?
)
