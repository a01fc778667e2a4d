/*
 * Request payload for opening a cashier shift at one warehouse.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Missing openingCashTenge in input decodes as zero.
 */
@Serializable
data class OperationOpenCashierShiftRequest(
    val warehouseId: String,
    val openingCashTenge: Long = 0L,
    val idempotencyKey: String,
)
