/*
 * Turns a connect-request HTTP status into a failure reason, or null when the status means
 * success.
 */
package kz.torvelia.core.realtime

internal fun realtimeConnectFailureReason(status: Int): String? {
    // Any status in 200..299 gives null; 503 gives "http_503".
    return "http_$status".takeUnless { status in 200..299 }
}
