/*
 * Immutable snapshot of a whole workspace sync, whose progress figures are recomputed from the
 * per-resource states on every read rather than stored.
 */
package kz.torvelia.core.operations

data class WorkspaceSyncState(
    val isRunning: Boolean = false,
    val scopeLabel: String = "Все филиалы",
    val branchId: String? = null,
    val startedAt: Long? = null,
    val finishedAt: Long? = null,
    val resources: List<WorkspaceSyncResourceState> = WorkspaceSyncCenter.defaultResources()
) {
    val totalCount: Int
        get() = resources.size
    val completedCount: Int
        get() = resources.count { resource ->
            resource.status == WorkspaceSyncResourceStatus.Synced
        }
    val hasFailures: Boolean
        get() = resources.any { resource ->
            resource.status == WorkspaceSyncResourceStatus.Failed
        }
    /**
     * Integer division rounds down, so 3 of 7 synced gives 300 / 7 = 42; an empty list gives 0
     * instead of dividing by zero.
     */
    val progressPercent: Int
        get() = if (totalCount == 0) 0 else (completedCount * 100 / totalCount).coerceIn(0, 100)
}
