package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Чеки — вызывает [OptioOperationsApi.listSalesReceipts]. */
suspend fun loadSalesReceipts(api: OptioOperationsApi): Result<List<OperationSalesReceiptDto>> =
    api.listSalesReceipts()
