/*
 * Immutable sync snapshot for one resource; a new instance starts Pending, with count, message and
 * updatedAt null.
 */
package kz.torvelia.core.operations

data class WorkspaceSyncResourceState(
    val resource: WorkspaceSyncResource,
    val status: WorkspaceSyncResourceStatus = WorkspaceSyncResourceStatus.Pending,
    val count: Int? = null,
    val message: String? = null,
    val updatedAt: Long? = null
)
