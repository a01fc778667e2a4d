/*
 * Holds one branch's revenue and gross profit for a period, optionally for one employee.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Omitted employeeId and revision decode as null and 0.
 */
@Serializable
data class SaveAnalyticsPlan(
    val branchId: String,
    val employeeId: String? = null,
    val periodFrom: String,
    val periodTo: String,
    val revenue: Long,
    val grossProfit: Long,
    val revision: Long = 0,
)
