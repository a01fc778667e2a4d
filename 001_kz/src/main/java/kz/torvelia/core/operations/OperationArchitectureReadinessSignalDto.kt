/*
 * Holds one readiness signal as a serializable value with no logic of its own.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only code, title and status are required; other fields default to zero or empty.
 */
@Serializable
data class OperationArchitectureReadinessSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
