/*
 * Loads procurement reference data concurrently into Compose state: warehouses first, then
 * products, packages and suppliers, surfacing the first failure message as the error.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.ProductPackagingDto

internal suspend fun CoroutineScope.loadProcurementData(
    api: OptioOperationsApi,
    canPurchase: Boolean,
    warehouses: MutableState<List<OperationWarehouseDto>>,
    warehouse: MutableState<String>,
    products: MutableState<List<OperationProductDto>>,
    packages: MutableState<List<ProductPackagingDto>>,
    suppliers: MutableState<List<OperationCounterpartyDto>>,
    error: MutableState<String?>
) {
    // All four requests start at once; awaiting stores first lets the warehouse list and selection
    // update before the slower loads finish.
    val storesJob = async { loadStores(api) }
    val productsJob = async { loadCatalog(api) }
    val packagesJob = async { loadUnits(api) }
    val suppliersJob = async { loadVendors(canPurchase, api) }
    val storesResult = storesJob.await()
    warehouses.value = storesResult
    // Fall back to the first warehouse when the current selection is not among the loaded ones.
    if (warehouse.value !in warehouses.value.map { it.id }) {
        // With no warehouses loaded, the selection becomes an empty id.
        warehouse.value = warehouses.value.firstOrNull()?.id.orEmpty()
    }
    val productsResult = productsJob.await()
    val packagesResult = packagesJob.await()
    val suppliersResult = suppliersJob.await()
    // Stops here if the scope was cancelled while waiting, so stale results never overwrite the
    // other lists.
    ensureActive()
    products.value = productsResult.getOrNull().orEmpty().filter { it.isActive }
    packages.value = packagesResult.getOrNull().orEmpty()
    suppliers.value = suppliersResult.getOrNull().orEmpty()
    // Checked in the order products, packages, suppliers: if packages and suppliers both fail,
    // only the packages message shows; if all succeed, the error resets to null.
    error.value = listOf(productsResult, packagesResult, suppliersResult).firstNotNullOfOrNull { result ->
        result.exceptionOrNull()?.message
    }
}
