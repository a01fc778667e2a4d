/*
 * Serializable overdue-debt snapshot with an asOf label, a nullable total, and customer debt rows
 * that default to empty when absent.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsOverdue(
    val asOf: String,
    val total: Long?,
    val customers: List<AnalyticsDebtRow> = emptyList()
)
