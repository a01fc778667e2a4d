/*
 * Lists the bootstrap data areas that can be refreshed, each carrying a Russian display string in
 * its title property.
 */
package kz.torvelia.core.operations

enum class BootstrapRefreshModule(val title: String) {
    Branches("Филиалы"),
    Warehouses("Склады"),
    Products("Товары"),
    Counterparties("Контрагенты"),
    StockBalances("Остатки"),
    Visits("Визиты"),
    Routes("Маршруты"),
    MovementDocuments("Документы"),
}
