/*
 * Holds one reconciliation signal as a serializable value: code, title and status are required.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * With the default kotlinx settings, input may omit score, evidenceCount, hint and items, and
 * default values are left out of the output.
 */
@Serializable
data class OperationOneCReconciliationSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList(),
)
