/*
 * Holds one advanced signal as a serializable record; only code, title and status are required,
 * and every other field defaults to zero or empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, input may leave out fields that have defaults.
 */
@Serializable
data class OperationOneCAdvancedSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
