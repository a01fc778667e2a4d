/*
 * Serializable holder for one signal; only code, title and status are required, the others default
 * to zero or empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Because of the defaults, input may omit score, evidenceCount, hint and items.
 */
@Serializable
data class OperationOneCMasterDataSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList()
)
