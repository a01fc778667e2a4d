/*
 * Sync stage of one resource; WorkspaceSyncState counts Synced as complete and Failed as a
 * failure.
 */
package kz.torvelia.core.operations

enum class WorkspaceSyncResourceStatus {
    Pending,
    Syncing,
    Synced,
    Failed
}
