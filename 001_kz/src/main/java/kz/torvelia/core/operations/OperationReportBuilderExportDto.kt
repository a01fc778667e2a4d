/*
 * Holds one rendered report export as a kotlinx-serializable value: file metadata, text content,
 * row count and timing figures.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input.
 */
@Serializable
data class OperationReportBuilderExportDto(
    val format: String,
    val fileName: String,
    val contentType: String,
    val content: String,
    val rowCount: Int,
    val truncated: Boolean = false,
    val generatedAt: Long = 0L,
    val previewDurationMs: Long = 0L,
    val renderDurationMs: Long = 0L,
    val totalDurationMs: Long = 0L,
)
