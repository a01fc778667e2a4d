/*
 * Lists the warehouse workspace tabs, each tied to the string key for its localized title.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.i18n.OptioStringKey

internal enum class WarehouseTab(
    val titleKey: OptioStringKey
) {
    Warehouses(OptioStringKey.WarehouseTabWarehouses),
    Balances(OptioStringKey.WarehouseTabBalances),
    GoodsIn(OptioStringKey.WarehouseTabGoodsIn),
    Returns(OptioStringKey.WarehouseTabReturns),
    WriteOffs(OptioStringKey.WarehouseTabWriteOffs),
    Inventory(OptioStringKey.WarehouseTabInventory),
    InitialBalances(OptioStringKey.WarehouseTabInitialBalances)
}
