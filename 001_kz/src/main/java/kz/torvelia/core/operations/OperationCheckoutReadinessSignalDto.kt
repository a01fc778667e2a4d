/*
 * Holds one serializable signal record, with score, evidence count, hint and items defaulting to
 * zero or empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, only code, title and status must be present; any other missing field takes its
 * default.
 */
@Serializable
data class OperationCheckoutReadinessSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
