/*
 * Keeps orders in memory as an active list plus an archive. Save and upsert replace entries by id,
 * and deleteOldOrders moves aged orders into the archive.
 */
package kz.torvelia.core

import kz.torvelia.core.utils.model.LocalOrder

class InMemoryOrderStore {
    private var activeOrders: List<LocalOrder> = emptyList()
    var archivedOrders: List<LocalOrder> = emptyList()
        private set

    fun saveOrder(order: LocalOrder) {
        // Dropping any entry with the same id before appending keeps ids unique and moves the
        // saved order to the end.
        activeOrders = activeOrders.filterNot { it.id == order.id } + order
    }

    fun deleteOrder(orderId: String) {
        activeOrders = activeOrders.filterNot { it.id == orderId }
    }

    fun upsertOrders(orders: List<LocalOrder>) {
        val incomingById = orders.associateBy { it.id }
        val updated = activeOrders.map { incomingById[it.id] ?: it }
        // Known ids keep their position but take the incoming value, and unseen ids are appended
        // in incoming order.
        activeOrders = updated + orders.filter { incoming -> activeOrders.none { it.id == incoming.id } }
    }

    fun getAllOrders(): List<LocalOrder> = activeOrders

    fun deleteOldOrders(currentTime: Long, threshold: Long) {
        // With currentTime 400, date 100 and threshold 300, the order is archived, since 300 >=
        // 300. Ids where isPendingOfflineOrder is true stay active whatever their age.
        val (toArchive, toKeep) = activeOrders.partition {
            (currentTime - it.date) >= threshold && !isPendingOfflineOrder(it.id)
        }

        // When nothing qualifies, both lists are left untouched.
        if (toArchive.isNotEmpty()) {
            activeOrders = toKeep
            archivedOrders = archivedOrders + toArchive
        }
    }

    fun clearArchive() {
        archivedOrders = emptyList()
    }
}
