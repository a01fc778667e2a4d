/*
 * Holds one document-flow signal as an immutable serializable record; only code, title and status
 * are required.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing score, evidenceCount, hint or items field takes its default value.
 */
@Serializable
data class OperationOneCDocumentFlowSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
