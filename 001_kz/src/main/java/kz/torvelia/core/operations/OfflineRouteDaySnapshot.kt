/*
 * Holds one user's route day for offline work: the server route and visits, the screen's filters
 * and order, unsaved drafts and queued media operations, so the day can be restored and synced
 * later.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kz.torvelia.core.getPlatformTimeMillis

/**
 * savedAt defaults to the platform clock when the object is built, or when a decoded input lacks
 * it.
 */
@Serializable
data class OfflineRouteDaySnapshot(
    val version: Int = 1,
    val organizationId: String,
    val userId: String,
    val selectedDate: String,
    val selectedEmployeeId: String = "",
    val selectedCustomerId: String = "",
    val searchQuery: String = "",
    val mapFilter: String = "",
    val routeOrder: String = "",
    val routeDay: OperationRouteDayDto,
    val visits: List<OperationVisitDto> = emptyList(),
    val draftState: OfflineRouteDayDraftState = OfflineRouteDayDraftState(),
    val mediaOperations: List<OfflineSyncItem> = emptyList(),
    val lastSuccessfulServerSyncAt: Long? = null,
    val savedAt: Long = getPlatformTimeMillis()
) {
    /**
     * Built anew on each read from organization and user only, so snapshots for different dates
     * share one scope.
     */
    val scope: OfflineRouteDaySnapshotScope
        get() = OfflineRouteDaySnapshotScope(organizationId, userId)
}

/*
 * Reads cached route-day snapshots from JSON and decides whether one can still be used. A snapshot
 * is used only if it matches a valid scope, is not from a newer format, and was saved within the
 * staleness window.
 */

const val OFFLINE_ROUTE_DAY_SNAPSHOT_VERSION = 1
/**
 * This is 36 hours in milliseconds.
 */
const val OFFLINE_ROUTE_DAY_STALE_AFTER_MS = 36L * 60L * 60L * 1000L

val offlineRouteDaySnapshotJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

fun OfflineRouteDaySnapshot?.usableFor(
    scope: OfflineRouteDaySnapshotScope,
    now: Long = getPlatformTimeMillis(),
    staleAfterMs: Long = OFFLINE_ROUTE_DAY_STALE_AFTER_MS,
): OfflineRouteDaySnapshot? {
    val snapshot = this ?: return null
    if (!scope.isValid() || snapshot.scope != scope) return null
    if (snapshot.version > OFFLINE_ROUTE_DAY_SNAPSHOT_VERSION) return null
    // A non-positive savedAt counts as never saved. An age of exactly 36 hours still passes, but
    // one millisecond more is rejected.
    if (snapshot.savedAt <= 0L || (now - snapshot.savedAt) > staleAfterMs) return null
    // Older versions are returned relabeled as the current version.
    return snapshot.copy(version = OFFLINE_ROUTE_DAY_SNAPSHOT_VERSION)
}

fun decodeOfflineRouteDaySnapshotOrNull(text: String): OfflineRouteDaySnapshot? =
    try {
        offlineRouteDaySnapshotJson.decodeFromString<OfflineRouteDaySnapshot>(text)
    } catch (_: SerializationException) {
        null
    } catch (_: IllegalArgumentException) {
        null
    }

/**
 * For example, " a/b c " becomes "a_b_c", and a blank input becomes "unknown".
 */
internal fun String.safeSnapshotSegment(): String =
    trim()
        .replace(Regex("""[^A-Za-z0-9._-]"""), "_")
        .ifBlank { "unknown" }
