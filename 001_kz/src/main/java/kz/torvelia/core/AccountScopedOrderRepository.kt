/*
 * Binds an order repository to the sync owner that is current when it is built, using that owner's
 * storage key. Every call checks the owner again. Once the process-wide current owner differs,
 * reads return empty lists and writes throw. Order lists merge this owner's unsent offline queue
 * items, labelled as queued or sync error, with the stored orders. Archived lists hide orders that
 * are still pending in the queue.
 */
package kz.torvelia.core

import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.OfflineSyncOwner
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OfflineSyncStatus
import kz.torvelia.core.utils.model.LocalOrder

class AccountScopedOrderRepository(
    factory: (String) -> OrderRepository,
) : OrderRepository {
    /**
     * This is captured once. If no owner is current, backing stays null, so reads always return
     * empty and writes always throw.
     */
    private val owner = OfflineSyncOwner.current()
    private val backing = owner?.let { factory(orderAccountStorageKey(it)) }

    private fun readable(): OrderRepository? {
        val current = backing ?: return null
        // After an account switch, an instance created for the previous account stops reading and
        // writing that account's storage.
        return current.takeIf { owner == OfflineSyncOwner.current() }
    }
    private fun writable(): OrderRepository = readable() ?: error("Order account is no longer active")

    override fun saveOrder(order: LocalOrder) = writable().saveOrder(order)
    override fun deleteOrder(orderId: String) = writable().deleteOrder(orderId)
    override fun upsertOrders(orders: List<LocalOrder>) = writable().upsertOrders(orders)

    private fun pendingOrders(): List<LocalOrder> =
        OfflineSyncQueue.currentAccountState.items
            .filter { item ->
                item.owner == owner && item.status != OfflineSyncStatus.SENT
            }
            .mapNotNull { item ->
                // Items in any of these states are shown to the user as a sync error
                val failed = item.status in setOf(
                    OfflineSyncStatus.FAILED,
                    OfflineSyncStatus.BLOCKED,
                    OfflineSyncStatus.CONFLICT,
                )
                // Queue items without an order payload are dropped by mapNotNull. The queue's
                // retry count replaces the stored one.
                item.orderPayload?.copy(
                    status = OptioStrings.t(
                        if (failed) {
                            OptioStringKey.OrderStatusSyncError
                        } else {
                            OptioStringKey.OrderStatusQueued
                        },
                    ),
                    syncErrorMessage = if (failed) {
                        // Falls back to the raw last error when the user-facing message is blank.
                        item.userMessage.ifBlank { item.lastError }
                    } else {
                        ""
                    },
                    syncActionHint = if (failed) item.actionHint else "",
                    syncRetryCount = item.retryCount,
                )
            }
            .distinctBy(LocalOrder::id)

    override fun getAllOrders(): List<LocalOrder> {
        val repository = readable() ?: return emptyList()
        val pendingOrders = pendingOrders()
        // Pending copies come first, so distinctBy keeps them. An order with id A that is both
        // queued and stored is listed once, with its queue status.
        return (pendingOrders + repository.getAllOrders()).distinctBy(LocalOrder::id)
    }

    override fun getArchivedOrders(): List<LocalOrder> {
        val repository = readable() ?: return emptyList()
        val pendingOrderIds = pendingOrders().mapTo(mutableSetOf(), LocalOrder::id)
        return repository.getArchivedOrders().filterNot { it.id in pendingOrderIds }
    }

    override fun deleteOldOrders(currentTime: Long, threshold: Long) =
        writable().deleteOldOrders(currentTime, threshold)

    override fun clearArchive() = writable().clearArchive()
}
