/*
 * Serializable record of one exchange signal, with a required code, title and status and optional
 * details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The defaults make score, evidenceCount, hint and items optional when decoding, so input may
 * leave them out.
 */
@Serializable
data class OperationOneCExchangeSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList()
)
