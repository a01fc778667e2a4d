package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Остатки — вызывает [OptioOperationsApi.listStockBalances]. */
suspend fun loadStockBalances(api: OptioOperationsApi): Result<List<OperationStockBalanceDto>> =
    api.listStockBalances()
