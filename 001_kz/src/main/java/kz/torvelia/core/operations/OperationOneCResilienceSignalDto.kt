package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only code, title and status must be present when decoding; the other fields fall back to their
 * defaults.
 */
@Serializable
data class OperationOneCResilienceSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
