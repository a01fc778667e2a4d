/*
 * Serializable commission accrued to one employee in the finance summary, in whole tenge.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationFinanceCommissionDto(
    val employeeUserId: String = "",
    val employeeName: String = "",
    val amountTenge: Long = 0L,
)
