/*
 * Lists product stock levels, each with a Russian display title.
 */
package kz.torvelia.core.presentation

enum class RetailStockStatus(val title: String) {
    READY_TO_SELL("Готов к продаже"),
    LOW_STOCK("Низкий остаток"),
    OUT_OF_STOCK("Нет остатка"),
}
