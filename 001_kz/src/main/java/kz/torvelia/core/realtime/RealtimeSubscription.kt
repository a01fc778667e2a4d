/*
 * Serializable channel entry where a missing canPublish field decodes as false.
 */
package kz.torvelia.core.realtime

import kotlinx.serialization.Serializable

@Serializable
data class RealtimeSubscription(
    val channel: String,
    val canPublish: Boolean = false
)
