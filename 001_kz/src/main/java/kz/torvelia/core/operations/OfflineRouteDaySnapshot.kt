/*
 * Holds one user's route day for offline work: the server route and visits, the screen's filters
 * and order, unsaved drafts and queued media operations, so the day can be restored and synced
 * later.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable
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
