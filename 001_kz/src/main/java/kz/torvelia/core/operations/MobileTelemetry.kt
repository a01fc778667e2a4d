/*
 * Sends telemetry events to the backend through OptioOperationsApi, after stamping each event with
 * platform metadata and capping the length of every field. Every public entry point ends in
 * record. breadcrumb packs navigation fields into the metadata, and measureResult times a block
 * first. The two once-per-session variants gate record or breadcrumb on a set of keys. One Mutex
 * guards both the per-key timestamp map used for coalescing and that set, so concurrent coroutines
 * agree on what was already sent.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.getPlatform
import kz.torvelia.core.getPlatformTimeMillis

/**
 * Mobile telemetry helper.
 *
 * It wraps the backend client and adds platform metadata plus an optional
 * duration value. Keys and values are truncated before sending, and identical
 * events are coalesced within a short window.
 */
object MobileTelemetry {
    private const val MAX_METADATA_VALUE_LENGTH = 140
    private const val COALESCE_WINDOW_MS = 30_000L
    private val coalesceMutex = Mutex()
    /**
     * Maps each coalesce key to the time it was last actually sent; skipped duplicates do not
     * refresh it.
     */
    private val lastEventAtByKey = mutableMapOf<String, Long>()
    /**
     * A key is consumed when it is first added and is never removed here.
     */
    private val sessionOnceKeys = mutableSetOf<String>()

    suspend fun record(
        api: OptioOperationsApi,
        name: String,
        area: String = "mobile",
        screen: String = "",
        metadata: Map<String, String> = emptyMap(),
        durationMs: Long? = null
    ) {
        // The key covers caller metadata only, not baseMetadata, so durationMs does not tell
        // events apart: two measureResult calls with equal status, 5 s apart, differing only in
        // duration, send just the first.
        val coalesceKey = buildCoalesceKey(name, area, screen, metadata)
        if (shouldSkipDuplicate(coalesceKey)) return

        // The base entries are added last, so they overwrite caller keys named platform or
        // durationMs. mapKeys keeps the later value when two keys share their first 48 characters.
        val safeMetadata = (metadata + baseMetadata(durationMs))
            .mapKeys { (key, _) -> key.take(48) }
            .mapValues { (_, value) -> value.take(MAX_METADATA_VALUE_LENGTH) }

        api.recordTelemetryEvent(
            OperationTelemetryEventRequest(
                name = name.take(80),
                area = area.take(48),
                screen = screen.take(80),
                metadata = safeMetadata,
                occurredAt = getPlatformTimeMillis()
            )
        )
    }

    /**
     * Records a navigation or button-flow breadcrumb with screen/action/status and
     * shortened resource IDs. Blank breadcrumb fields are left out.
     */
    suspend fun breadcrumb(
        api: OptioOperationsApi,
        screen: String,
        action: String,
        status: String,
        organizationId: String = "",
        branchId: String = "",
        requestId: String = "",
        metadata: Map<String, String> = emptyMap(),
        durationMs: Long? = null
    ) {
        // takeLast keeps the tail of each ID. Blank values are dropped after shortening, and these
        // fields override caller metadata with the same keys.
        val breadcrumbFields = mapOf(
            "action" to action,
            "status" to status,
            "organizationId" to organizationId.takeLast(12),
            "branchId" to branchId.takeLast(12),
            "requestId" to requestId.takeLast(32)
        ).filterValues { it.isNotBlank() }

        record(
            api = api,
            name = "mobile.breadcrumb",
            area = "mobile",
            screen = screen,
            metadata = metadata + breadcrumbFields,
            durationMs = durationMs
        )
    }

    suspend fun recordOncePerSession(
        key: String,
        api: OptioOperationsApi,
        name: String,
        area: String = "mobile",
        screen: String = "",
        metadata: Map<String, String> = emptyMap(),
        durationMs: Long? = null
    ) {
        // The key is added before recording, so it stays used even if record then coalesces the
        // event away or throws.
        val shouldRecord = coalesceMutex.withLock { sessionOnceKeys.add(key) }
        if (!shouldRecord) return
        // record runs outside the lock because it takes the same non-reentrant mutex in
        // shouldSkipDuplicate.
        record(api, name, area, screen, metadata, durationMs)
    }

    suspend fun breadcrumbOncePerSession(
        key: String,
        api: OptioOperationsApi,
        screen: String,
        action: String,
        status: String,
        organizationId: String = "",
        branchId: String = "",
        requestId: String = "",
        metadata: Map<String, String> = emptyMap(),
        durationMs: Long? = null
    ) {
        val shouldRecord = coalesceMutex.withLock { sessionOnceKeys.add(key) }
        if (!shouldRecord) return
        breadcrumb(
            api = api,
            screen = screen,
            action = action,
            status = status,
            organizationId = organizationId,
            branchId = branchId,
            requestId = requestId,
            metadata = metadata,
            durationMs = durationMs
        )
    }

    suspend fun <T> measureResult(
        api: OptioOperationsApi,
        name: String,
        area: String = "mobile",
        screen: String = "",
        metadata: Map<String, String> = emptyMap(),
        block: suspend () -> Result<T>
    ): Result<T> {
        val startedAt = getPlatformTimeMillis()
        // If block throws instead of returning a failed Result, nothing is recorded and the
        // exception propagates.
        val result = block()
        val success = result.isSuccess
        record(
            api = api,
            name = name,
            area = area,
            screen = screen,
            metadata = metadata + ("status" to if (success) "success" else "failure"),
            durationMs = getPlatformTimeMillis() - startedAt
        )
        return result
    }

    private fun baseMetadata(durationMs: Long?): Map<String, String> = buildMap {
        put("platform", getPlatform().name)
        durationMs?.let { put("durationMs", it.toString()) }
    }

    private fun buildCoalesceKey(
        name: String,
        area: String,
        screen: String,
        metadata: Map<String, String>
    ): String = buildString {
        append(name)
        append('|')
        append(area)
        append('|')
        append(screen)
        metadata.entries
            .sortedBy { it.key }
            .forEach { (key, value) ->
                append('|')
                append(key.take(48))
                append('=')
                append(value.take(MAX_METADATA_VALUE_LENGTH))
            }
    }

    // Returns true when the same event key was seen within the coalesce window;
    // entries older than four windows are pruned on each call.
    private suspend fun shouldSkipDuplicate(key: String): Boolean {
        val now = getPlatformTimeMillis()
        return coalesceMutex.withLock {
            // With a 30 s window, entries untouched for over 120 s are removed, which bounds the
            // map's growth.
            lastEventAtByKey.entries.removeAll { now - it.value > COALESCE_WINDOW_MS * 4 }
            val lastAt = lastEventAtByKey[key]
            // Events at 0 s, 20 s and 35 s: the 20 s one is skipped and keeps the stored 0, so the
            // 35 s one (35 − 0 ≥ 30) is sent.
            if (lastAt != null && now - lastAt < COALESCE_WINDOW_MS) {
                true
            } else {
                lastEventAtByKey[key] = now
                false
            }
        }
    }
}
