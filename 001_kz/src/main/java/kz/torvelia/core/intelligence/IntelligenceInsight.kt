/*
 * Serializable insight holding kind, texts and string period bounds; metrics, action and
 * forecastThrough have defaults, so input may omit them.
 */
package kz.torvelia.core.intelligence

import kotlinx.serialization.Serializable

@Serializable
data class IntelligenceInsight(
    val kind: InsightKind,
    val title: String,
    val reason: String,
    val periodFrom: String,
    val periodTo: String,
    val metrics: List<InsightMetric> = emptyList(),
    val action: String? = null,
    val forecastThrough: String? = null,
)
