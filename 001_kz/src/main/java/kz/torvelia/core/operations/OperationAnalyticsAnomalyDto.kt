/*
 * Serializable record of one analytics anomaly, pairing a measured metric with its baseline and a
 * recommendation.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding succeeds when a field is absent; severity then becomes
 * INFO.
 */
@Serializable
data class OperationAnalyticsAnomalyDto(
    val type: String = "",
    val title: String = "",
    val severity: String = "INFO",
    val metricValue: Double = 0.0,
    val baselineValue: Double = 0.0,
    val recommendation: String = "",
)
