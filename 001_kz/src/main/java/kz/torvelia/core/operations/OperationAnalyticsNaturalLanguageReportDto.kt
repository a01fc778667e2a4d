/*
 * Serializable record pairing an analytics query and answer with one numeric metric.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when any key is absent.
 */
@Serializable
data class OperationAnalyticsNaturalLanguageReportDto(
    val query: String = "",
    val answer: String = "",
    val metricValue: Long = 0,
    val reportType: String = "",
)
