/*
 * Lists the states a realtime connection can be in, from STOPPED through DISABLED.
 */
package kz.torvelia.core.realtime

enum class RealtimeConnectionState {
    STOPPED,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    DISABLED,
}
