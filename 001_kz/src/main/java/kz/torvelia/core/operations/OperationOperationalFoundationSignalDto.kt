/*
 * Holds one signal as a serializable record; only code, title and status are required.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, omitted fields take their defaults: zero counts, an empty hint and no items.
 */
@Serializable
data class OperationOperationalFoundationSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val items: List<String> = emptyList()
)
