/*
 * Holds one kotlinx-serializable trip event: action, actor, millisecond timestamp and free-form
 * string details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class DeliveryTripEventDto(
    val action: String,
    val actor: String,
    val atMs: Long,
    val details: Map<String, String>
)
