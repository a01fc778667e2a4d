/*
 * Carries one kotlinx-serializable signal record with a code, title, status, and optional details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Defaults make score, evidenceCount, hint and items optional when decoding.
 */
@Serializable
data class OperationFiscalDeviceHandoffSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
