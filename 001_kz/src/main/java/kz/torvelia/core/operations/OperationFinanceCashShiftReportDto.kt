package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Итоги кассовой смены: суммы по способам оплаты, внесения и изъятия наличных.
 */
@Serializable
data class OperationFinanceCashShiftReportDto(
    val shiftId: String = "",
    val cashierName: String = "",
    val paymentDate: String = "",
    val cashTenge: Long = 0L,
    val cardTenge: Long = 0L,
    val kaspiTenge: Long = 0L,
    val cashInTenge: Long = 0L,
    val cashOutTenge: Long = 0L,
    val netCashTenge: Long = cashTenge + cashInTenge - cashOutTenge,
    val totalRevenueTenge: Long = cashTenge + cardTenge + kaspiTenge
)
