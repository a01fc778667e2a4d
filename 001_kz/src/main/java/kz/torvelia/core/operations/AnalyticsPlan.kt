/*
 * Serializable plan for a branch, optionally per employee, pairing planned revenue and gross
 * profit with a revision number and optional actual figures.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsPlan(
    val branchId: String,
    val branchName: String,
    val employeeId: String? = null,
    val employeeName: String = "",
    val revenue: Long,
    val grossProfit: Long,
    val revision: Long,
    val actualRevenue: Long? = null,
    val actualGrossProfit: Long? = null,
)
