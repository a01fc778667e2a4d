/*
 * Fetches sales receipts and returns the API's Result unchanged, matching loadSalesReceipts.
 */
package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Чеки. */
suspend fun loadReceiptsCall(api: OptioOperationsApi): Result<List<OperationSalesReceiptDto>> {
    return api.listSalesReceipts()
}
