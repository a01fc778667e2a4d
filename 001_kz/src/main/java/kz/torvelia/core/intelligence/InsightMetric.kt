/*
 * Serializable labelled numeric value paired with its InsightUnit.
 */
package kz.torvelia.core.intelligence

import kotlinx.serialization.Serializable

@Serializable
data class InsightMetric(
    val label: String,
    val value: Double,
    val unit: InsightUnit,
)
