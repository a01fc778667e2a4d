/*
 * Both functions concatenate two lists and then drop duplicates with distinctBy, which keeps the
 * first occurrence, so the earlier list wins any clash. They share no state and can be called in
 * any order.
 */
package kz.torvelia.core.main_utils.orders

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.utils.model.LocalOrder

// Merging of sales and movement documents, and of local and server orders,
// for the desktop orders screen.

fun mergeOrderDocumentsForUi(
    salesOrders: List<OperationMovementDocumentDto>,
    recentMovementDocuments: List<OperationMovementDocumentDto>,
): List<OperationMovementDocumentDto> {
    val normalizedSales = salesOrders
    // Only SALE or ORDER types pass, in any letter case, so "order" is kept and "RETURN" is
    // dropped.
    val normalizedRecentOrders = recentMovementDocuments.filter {
        it.type.equals("SALE", ignoreCase = true) || it.type.equals("ORDER", ignoreCase = true)
    }
    // Sales orders come first, so on a shared id the sales copy is kept.
    return (normalizedSales + normalizedRecentOrders).distinctBy { it.id }
}

fun mergeLocalAndServerOrdersForUi(
    localOrders: List<LocalOrder>,
    serverOrders: List<LocalOrder>,
): List<LocalOrder> {
    // Blank values are skipped, so a blank local id or number never matches a server order.
    val serverKnownIds = buildSet {
        serverOrders.forEach { order ->
            if (order.id.isNotBlank()) add(order.id)
            if (order.serverDocumentId.isNotBlank()) add(order.serverDocumentId)
            if (order.serverDocumentNumber.isNotBlank()) add(order.serverDocumentNumber)
        }
    }
    // A local order stays only while it has no server link and the server doesn't know it yet.
    val pendingLocalOrders = localOrders
        .filterNot { local ->
            val hasDocumentLink = local.serverDocumentId.isNotBlank() ||
                local.id in serverKnownIds ||
                local.serverDocumentNumber in serverKnownIds
            hasDocumentLink
        }
    return (pendingLocalOrders + serverOrders)
        .distinctBy { it.serverDocumentId.ifBlank { it.id } }
}
