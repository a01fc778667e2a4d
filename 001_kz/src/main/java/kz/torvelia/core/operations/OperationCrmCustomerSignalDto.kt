/*
 * Carries one customer signal as a serializable record; when decoding, only code, title and status
 * are required, and the other fields fall back to their defaults.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationCrmCustomerSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
