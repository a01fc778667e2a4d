/*
 * Serializable labelled row carrying display text plus a numeric value, which defaults to zero.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDashboardAnalyticsRowDto(
    val label: String,
    val value: String,
    val numericValue: Double = 0.0
)
