/*
 * Serializable note tied to issueId, where supersedesId and reason may be omitted when decoding.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationCreateHorecaNote(
    val issueId: String,
    val supersedesId: String? = null,
    val reason: String = "",
)
