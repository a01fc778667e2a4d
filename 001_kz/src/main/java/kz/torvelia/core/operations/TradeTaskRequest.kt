/*
 * Serializable payload that pairs a visit id with a title string.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class TradeTaskRequest(
    val visitId: String,
    val title: String
)
