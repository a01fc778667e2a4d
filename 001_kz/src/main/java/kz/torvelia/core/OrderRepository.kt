/*
 * Storage contract for orders, which keeps active orders apart from an archive; to delete old
 * orders, the caller passes in both the current time and the threshold.
 */
package kz.torvelia.core

import kz.torvelia.core.utils.model.LocalOrder

interface OrderRepository {
    fun saveOrder(order: LocalOrder)
    fun deleteOrder(orderId: String)
    fun upsertOrders(orders: List<LocalOrder>)
    fun getAllOrders(): List<LocalOrder>
    fun deleteOldOrders(currentTime: Long, threshold: Long)
    fun getArchivedOrders(): List<LocalOrder>
    fun clearArchive()
}
