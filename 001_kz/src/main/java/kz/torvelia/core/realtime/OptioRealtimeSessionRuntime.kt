/*
 * Owns the single realtime connection for the current session, keyed by its token: the same token
 * reuses it, while a new or missing token stops it first.
 */
package kz.torvelia.core.realtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import kz.torvelia.core.operations.OptioCoreSessionStore

object OptioRealtimeSessionRuntime {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var manager: RealtimeConnectionManager? = null
    private var sessionTokenKey: String? = null

    fun startForCurrentSession(platform: String) {
        // Blank tokens count as missing, so any running connection is stopped.
        val token = OptioCoreSessionStore.token.value?.takeIf { it.isNotBlank() }
        if (token == null) {
            stop()
            return
        }
        // Same token and a live manager: keep it rather than reconnecting.
        if (sessionTokenKey == token && manager != null) return
        // Shuts the previous manager down before building its replacement.
        stop()
        sessionTokenKey = token
        manager = RealtimeConnectionManager(
            scope = scope,
            platform = safeRealtimePlatform(platform),
            onEvent = { refreshWorkspaceAfterRealtimeEvent() },
        ).also { it.start() }
    }

    fun stop() {
        manager?.stop()
        manager = null
        sessionTokenKey = null
    }

    /**
     * Case-insensitive, first match wins: "Android 14" gives "android"; anything unmatched gives
     * "unknown".
     */
    private fun safeRealtimePlatform(platform: String): String =
        when {
            platform.lowercase().contains("android") -> "android"
            platform.lowercase().contains("ios") -> "ios"
            platform.lowercase().contains("desktop") -> "desktop"
            else -> "unknown"
        }
}
