/*
 * Serializable realtime event. Because branchId and occurredAt have defaults, incoming payloads
 * may omit them.
 */
package kz.torvelia.core.realtime

import kotlinx.serialization.Serializable

@Serializable
data class RealtimeEvent(
    val eventId: String,
    val type: String,
    val branchId: String = "",
    val occurredAt: Long = 0,
)
