/*
 * Immutable heartbeat options whose no-argument form gives a zero interval and no pong
 * requirement.
 */
package kz.torvelia.core.realtime

data class RealtimeHeartbeatSettings(
    val pingIntervalSeconds: Long = 0,
    val pongRequired: Boolean = false
)
