/*
 * Carries a report preview as serializable data: column descriptors, rows as string maps, numeric
 * totals, and timing metadata.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only module and documentType are required when decoding, since every other field has a default.
 */
@Serializable
data class OperationReportBuilderPreviewDto(
    val module: String,
    val documentType: String,
    val columns: List<OperationReportBuilderPreviewColumnDto> = emptyList(),
    val rows: List<Map<String, String>> = emptyList(),
    val totals: Map<String, Double> = emptyMap(),
    val rowCount: Int = 0,
    val truncated: Boolean = false,
    val generatedAt: Long = 0,
    val durationMs: Long = 0,
)
