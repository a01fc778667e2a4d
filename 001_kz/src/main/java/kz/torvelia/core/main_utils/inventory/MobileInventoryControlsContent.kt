/*
 * Connects caller-owned MutableState holders to the stateless MobileInventoryControls. It reads
 * each holder's current value and passes a callback that writes the new value straight back, so
 * the caller keeps control of search, filter, sort and selection state.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem

/**
 * Only list sizes are passed on, not the lists: 40 items with 12 visible gives totalVisible 12 and
 * total 40, and criticalItems gives only its size.
 */
@Composable
private fun MobileInventoryControlsContent(
    warehouseOptions: List<String>,
    selectedWarehouse: MutableState<String>,
    categoryOptions: List<String>,
    selectedCategory: MutableState<String>,
    manufacturerOptions: List<String>,
    selectedManufacturer: MutableState<String>,
    items: List<InventoryItem>,
    visibleItems: List<InventoryItem>,
    lowStockCount: Int,
    outOfStockCount: Int,
    criticalItems: List<InventoryItem>,
    mobileQuery: MutableState<String>,
    selectedFilter: MutableState<MobileInventoryFilter>,
    selectedSort: MutableState<MobileInventorySort>
) {
    // Reading each .value here makes this composable recompose when that state changes. The
    // callbacks store values as given, with no check that a warehouse, category or manufacturer
    // appears in its options list.
    MobileInventoryControls(
        query = mobileQuery.value,
        onQueryChange = { mobileQuery.value = it },
        selectedFilter = selectedFilter.value,
        onFilterChange = { selectedFilter.value = it },
        selectedSort = selectedSort.value,
        onSortChange = { selectedSort.value = it },
        selectedWarehouse = selectedWarehouse.value,
        warehouseOptions = warehouseOptions,
        onWarehouseChange = { selectedWarehouse.value = it },
        selectedCategory = selectedCategory.value,
        categoryOptions = categoryOptions,
        onCategoryChange = { selectedCategory.value = it },
        selectedManufacturer = selectedManufacturer.value,
        manufacturerOptions = manufacturerOptions,
        onManufacturerChange = { selectedManufacturer.value = it },
        totalVisible = visibleItems.size,
        total = items.size,
        lowStockCount = lowStockCount,
        outOfStockCount = outOfStockCount,
        criticalCount = criticalItems.size
    )
}
