/*
 * Holds a sales report's comparison with a previous period: its bounds, net sales in tenge, and
 * the change in tenge and percent.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding succeeds when keys are missing, and reliable then stays
 * false.
 */
@Serializable
data class OperationAnalyticsSalesReportComparisonDto(
    val previousPeriodFrom: String = "",
    val previousPeriodTo: String = "",
    val netSalesTenge: Long = 0,
    val netSalesDeltaTenge: Long = 0,
    val netSalesDeltaPercent: Double = 0.0,
    val reliable: Boolean = false,
    val reason: String = ""
)
