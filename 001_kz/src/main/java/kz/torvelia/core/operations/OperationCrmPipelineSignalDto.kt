/*
 * Holds one serializable pipeline signal record, with required identity fields and optional scored
 * details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing score, evidenceCount, hint or items becomes zero, an empty string or an
 * empty list.
 */
@Serializable
data class OperationCrmPipelineSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList()
)
