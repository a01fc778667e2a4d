package kz.torvelia.core.main_utils.organization

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadProducts(
    shouldLoadOperationalLists: Boolean,
    api: OptioOperationsApi,
    products: MutableState<List<OperationProductDto>>
): Result<List<OperationProductDto>> =
    if (shouldLoadOperationalLists && products.value.isEmpty()) {
        api.listProducts(limit = 500)
    } else {
        // Non-empty state is always reused, so repeat calls never refresh it.
        Result.success(products.value)
    }
