package kz.torvelia.core.main_utils.organization

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadStockBalances(
    shouldLoadOperationalLists: Boolean,
    api: OptioOperationsApi,
    stockBalances: MutableState<List<OperationStockBalanceDto>>
): Result<List<OperationStockBalanceDto>> =
    if (shouldLoadOperationalLists && stockBalances.value.isEmpty()) {
        api.listStockBalances(limit = 500)
    } else {
        // The caller must store the result, because state is never written here.
        Result.success(stockBalances.value)
    }
