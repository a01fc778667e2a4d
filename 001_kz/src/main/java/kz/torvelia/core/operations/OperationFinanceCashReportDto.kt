/*
 * Holds a serializable cash report for a period, with counts, revenue by payment type in tenge,
 * cash movements, per-shift rows and reconciliation notes; only generatedAt has no default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * status and netCashTenge are always encoded, even at defaults; netCashTenge defaults from the
 * constructor arguments, e.g. 5000 cash revenue + 1000 in - 2000 out = 4000, unless passed
 * explicitly.
 */
@Serializable
data class OperationFinanceCashReportDto(
    @EncodeDefault val status: String = "READY",
    val periodFrom: String = "",
    val periodTo: String = "",
    val shiftCount: Int = 0,
    val receiptCount: Int = 0,
    val operationCount: Int = 0,
    val grossRevenueTenge: Long = 0L,
    val cashRevenueTenge: Long = 0L,
    val cardRevenueTenge: Long = 0L,
    val kaspiRevenueTenge: Long = 0L,
    val cashInTenge: Long = 0L,
    val cashOutTenge: Long = 0L,
    val refundCorrectionTenge: Long = 0L,
    @EncodeDefault val netCashTenge: Long = cashRevenueTenge + cashInTenge - cashOutTenge,
    val rows: List<OperationFinanceCashShiftReportDto> = emptyList(),
    val reconciliationIssues: List<String> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
