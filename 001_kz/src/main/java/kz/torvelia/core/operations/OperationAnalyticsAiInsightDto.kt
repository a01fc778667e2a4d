package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Optional AI analyst commentary.
 */
@Serializable
data class OperationAnalyticsAiInsightDto(
    val question: String = "",
    val answer: String = "",
    val severity: String = "INFO",
    val action: String = "",
    val source: String = "analytics_summary"
)
