/*
 * Serializable record of one differentiator signal; only code, title and status are required, and
 * the other fields default to zero or empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDifferentiatorSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val actions: List<String> = emptyList(),
)
