/*
 * Holds one connector signal as a serializable record; code, title and status are required.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Score, evidenceCount, hint and items fall back to zero or empty when omitted.
 */
@Serializable
data class OperationOneCConnectorSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
