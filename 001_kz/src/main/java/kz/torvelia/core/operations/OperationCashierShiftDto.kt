/*
 * Carries one cashier shift's identifiers, status, whole-number cash amounts and timestamps as a
 * serializable value with no behaviour of its own.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Closing cash, variance and close time default to null and sales counters to zero, so those
 * fields may be missing from decoded input.
 */
@Serializable
data class OperationCashierShiftDto(
    val id: String,
    val organizationId: String,
    val branchId: String,
    val warehouseId: String,
    val cashierUserId: String,
    val cashierName: String,
    val status: String,
    val openingCashTenge: Long,
    val closingCashTenge: Long? = null,
    val receiptCount: Int = 0,
    val salesTotalTenge: Long = 0,
    val cashSalesTenge: Long = 0,
    val expectedCashTenge: Long,
    val cashVarianceTenge: Long? = null,
    val openedAt: Long,
    val closedAt: Long? = null,
)
