/*
 * Wraps retail sale submissions in a Result, decides whether a sale is complete on the server or
 * still pending locally, and checks whether a shift still has unsent sale receipts.
 */
@file:JvmName("RetailSaleSubmissionStateKt")

package kz.torvelia.core.presentation

import java.util.concurrent.CancellationException

import kz.torvelia.core.operations.OfflineSyncItem
import kz.torvelia.core.operations.OfflineSyncPayloadType
import kz.torvelia.core.operations.OfflineSyncStatus

inline fun <T> captureRetailSaleSubmission(
    block: () -> Result<T>,
): Result<T> = try {
    block()
} catch (cancelled: CancellationException) {
    throw cancelled
} catch (error: Exception) {
    Result.failure(error)
}

fun RetailSale.toCompletionDecision(): RetailSaleCompletionDecision {
    val posted = backendStatus.trim().uppercase() in setOf(
        "ACCEPTED",
        "COMPLETED",
        "DELIVERED",
        "PAID",
    )
    val hasServerReceipt = !sourceReceiptId.isNullOrBlank()
    // A sale needs both a posted status, matched after trimming and uppercasing so " paid "
    // counts, and a non-blank receipt id. "ACCEPTED" with no receipt id stays pending.
    return if (posted && hasServerReceipt) {
        RetailSaleCompletionDecision(confirmedReceipt = this, pendingServerSale = null)
    } else {
        RetailSaleCompletionDecision(confirmedReceipt = null, pendingServerSale = this)
    }
}

fun hasUnresolvedRetailSaleForShift(
    items: List<OfflineSyncItem>,
    shiftId: String,
): Boolean = shiftId.isNotBlank() && items.any { item ->
    item.type == OfflineSyncPayloadType.SALES_RECEIPT &&
        item.status != OfflineSyncStatus.SENT &&
        item.salesReceiptPayload?.shiftId == shiftId
}
