/*
 * Holds one CRM workflow signal as a kotlinx-serializable value; only code, title and status must
 * be supplied.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded input and then take zero or empty values.
 */
@Serializable
data class OperationCrmWorkflowSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
