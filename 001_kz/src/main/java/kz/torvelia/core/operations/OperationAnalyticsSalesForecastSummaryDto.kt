/*
 * Holds a serializable sales forecast summary that starts in an empty, needs-data state, with
 * every field defaulted except generatedAt, which callers must always supply.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Under kotlinx defaults, fields left at their default values are dropped from encoded output, but
 * EncodeDefault keeps horizonDays always present, for example as 30.
 */
@Serializable
data class OperationAnalyticsSalesForecastSummaryDto(
    val status: String = "NEEDS_DATA",
    @EncodeDefault val horizonDays: Int = 30,
    val historyReceiptCount: Int = 0,
    val totalForecastRevenueTenge: Long = 0,
    val totalForecastQuantity: Double = 0.0,
    val riskSkuCount: Int = 0,
    val rows: List<OperationAnalyticsSalesForecastRowDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
