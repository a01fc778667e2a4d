/*
 * Serializable document entry that points to its issue through issueId and carries a number, a
 * revision and a date string.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationHorecaNoteInfo(
    val id: String,
    val issueId: String,
    val number: String,
    val revision: Int,
    val date: String
)
