/*
 * Serializable counts over an organization's billing diagnostics.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BillingDiagnosticsSummaryDto(
    val readyCount: Int = 0,
    val chargedCount: Int = 0,
    val attentionCount: Int = 0,
    val selectedEmployees: Int = 0,
    val todayCharged: Int = 0,
)
