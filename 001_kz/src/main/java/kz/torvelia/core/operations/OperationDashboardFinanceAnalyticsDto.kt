package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Финансовая аналитика дашборда операций: выручка, чеки, возвраты и задолженность.
 */
@Serializable
data class OperationDashboardFinanceAnalyticsDto(
    val revenueTodayTenge: Long = 0,
    val receiptCount: Int = 0,
    val averageReceiptTenge: Long = 0,
    val cashRevenueTenge: Long = 0,
    val nonCashRevenueTenge: Long = 0,
    val refundTenge: Long = 0,
    val outstandingDebtTenge: Long = 0,
    val overdueCustomerCount: Int = 0,
    /** Строки аналитики по должникам. */
    val debtorRows: List<OperationDashboardAnalyticsRowDto> = emptyList(),
)
