/*
 * Serializable value describing one certification signal, with a code, title and status, plus
 * optional score, evidence count, hint and items.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input and then take zero or empty values.
 */
@Serializable
data class OperationOneCCertificationSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
