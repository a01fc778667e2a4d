/*
 * Serializable row pairing an id and name with outstanding and overdue Long amounts.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsDebtRow(
    val id: String,
    val name: String,
    val outstanding: Long,
    val overdue: Long,
)
