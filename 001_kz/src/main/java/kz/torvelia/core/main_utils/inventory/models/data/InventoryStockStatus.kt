/*
 * Stock statuses, each carrying a Russian display text in title.
 */
package kz.torvelia.core.main_utils.inventory.models.data

enum class InventoryStockStatus(val title: String) {
    READY_TO_SELL("Готов к продаже"),
    LOW_STOCK("Низкий остаток"),
    OUT_OF_STOCK("Нет остатка"),
    INACTIVE("Неактивен")
}
