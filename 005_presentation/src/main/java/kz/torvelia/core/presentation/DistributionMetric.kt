/*
 * Holds one labelled metric value, optionally flagged for attention.
 */
package kz.torvelia.core.presentation

data class DistributionMetric(
    val label: String,
    val value: String,
    val attention: Boolean = false,
)
