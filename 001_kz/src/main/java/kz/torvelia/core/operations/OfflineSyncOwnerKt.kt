/*
 * Scopes offline sync queue state to one owner: belongsTo decides ownership, the state helpers
 * filter items by it, and the composable joins the queue and session flows.
 */
@file:JvmName("OfflineSyncOwnerKt")

package kz.torvelia.core.operations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/**
 * A null owner or a blank id matches no item, so forOwner keeps nothing and withoutOwnedItems
 * removes nothing.
 */
fun OfflineSyncItem.belongsTo(current: OfflineSyncOwner?): Boolean =
    current != null &&
        current.userId.isNotBlank() &&
        current.organizationId.isNotBlank() &&
        owner == current

fun OfflineSyncState.forOwner(owner: OfflineSyncOwner?): OfflineSyncState =
    copy(items = items.filter { it.belongsTo(owner) })

/**
 * Items of other owners always stay, even when predicate matches them.
 */
fun OfflineSyncState.withoutOwnedItems(
    owner: OfflineSyncOwner?,
    predicate: (OfflineSyncItem) -> Boolean,
): OfflineSyncState =
    copy(
        items = items.filterNot { item ->
            item.belongsTo(owner) && predicate(item)
        }
    )

@Composable
fun currentOfflineSyncState(): OfflineSyncState {
    val queue by OfflineSyncQueue.state.collectAsState()
    val session by OptioCoreSessionStore.snapshot.collectAsState()
    return queue.forOwner(session?.owner)
}
