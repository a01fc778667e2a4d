/*
 * Bundles an overall status string and three readiness signals, for discounts, payment types and
 * cashier shifts, with a generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationCheckoutReadinessSummaryDto(
    val status: String,
    val discounts: OperationCheckoutReadinessSignalDto,
    val paymentTypes: OperationCheckoutReadinessSignalDto,
    val cashierShifts: OperationCheckoutReadinessSignalDto,
    val generatedAt: Long,
)
