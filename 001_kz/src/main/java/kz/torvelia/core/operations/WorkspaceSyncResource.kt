/*
 * Lists the data kinds that a workspace sync tracks, each paired with a title string.
 */
package kz.torvelia.core.operations

enum class WorkspaceSyncResource(
    val title: String
) {
    Branches("Филиалы"),
    Modules("Модули"),
    Warehouses("Склады"),
    Products("ТМЦ"),
    Counterparties("Контрагенты"),
    StockBalances("Остатки"),
    MovementDocuments("Документы")
}
