/*
 * Serializable connect payload naming the client platform, defaulting to "unknown".
 */
package kz.torvelia.core.realtime

import kotlinx.serialization.Serializable

@Serializable
data class RealtimeConnectRequest(val platform: String = "unknown")
