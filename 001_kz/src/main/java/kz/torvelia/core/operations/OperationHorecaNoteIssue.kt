/*
 * Serializable record of one note issue: an identifier, a date kept as text, and a Long amount.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationHorecaNoteIssue(
    val id: String,
    val date: String,
    val amount: Long,
)
