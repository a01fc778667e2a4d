/*
 * Carries one signal as a plain serializable record with no behaviour of its own.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only code, title and status must be supplied; the other fields fall back to zero, empty text or
 * an empty list.
 */
@Serializable
data class OperationPlatformDataContractSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList()
)
