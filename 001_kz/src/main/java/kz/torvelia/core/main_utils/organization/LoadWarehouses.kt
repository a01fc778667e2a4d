package kz.torvelia.core.main_utils.organization

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadWarehouses(
    shouldLoadOperationalLists: Boolean,
    api: OptioOperationsApi,
    warehouses: MutableState<List<OperationWarehouseDto>>
): Result<List<OperationWarehouseDto>> =
    if (shouldLoadOperationalLists && warehouses.value.isEmpty()) {
        // Unlike the other list loaders, no limit is passed here.
        api.listWarehouses()
    } else {
        Result.success(warehouses.value)
    }
