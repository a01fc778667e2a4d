/*
 * Immutable value pairing an integer code with a text message; equality compares both.
 */
package kz.torvelia.core.realtime

data class RealtimeProtocolError(
    val code: Int,
    val message: String
)
