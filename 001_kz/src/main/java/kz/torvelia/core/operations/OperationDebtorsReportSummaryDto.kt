package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Сводные KPI по отчёту «Дебиторка».
 *
 * @property totalReceivablesTenge Общая сумма дебиторки по всем контрагентам
 * @property totalOverdueTenge Общая сумма просроченной дебиторки
 * @property customersWithDebt Количество контрагентов с любой задолженностью
 * @property customersOverdue Количество контрагентов с просроченной задолженностью
 * @property customersExceedingCreditLimit Количество контрагентов с превышением лимита
 * @property oldestOverdueAgeDays Возраст самой старой просрочки в днях
 */
@Serializable
data class OperationDebtorsReportSummaryDto(
    val totalReceivablesTenge: Long = 0,
    val totalOverdueTenge: Long = 0,
    val customersWithDebt: Int = 0,
    val customersOverdue: Int = 0,
    val customersExceedingCreditLimit: Int = 0,
    val oldestOverdueAgeDays: Int = 0
)
