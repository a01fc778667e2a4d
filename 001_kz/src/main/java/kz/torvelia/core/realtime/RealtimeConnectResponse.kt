/*
 * Serializable reply giving the websocket URL, token, expiry and subscriptions needed to open a
 * realtime connection.
 */
package kz.torvelia.core.realtime

import kotlinx.serialization.Serializable

@Serializable
data class RealtimeConnectResponse(
    val websocketUrl: String,
    val connectionToken: String,
    val expiresAt: Long,
    val subscriptions: List<RealtimeSubscription>,
)
