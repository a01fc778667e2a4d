/*
 * Carries one data-quality signal as a kotlinx-serializable value: code, title and status, plus
 * optional score, evidence count, hint and items.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only code, title and status must appear when decoding; the other fields fall back to zero or
 * empty.
 */
@Serializable
data class OperationCrmDataQualitySignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
