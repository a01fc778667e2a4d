/*
 * Filters for the mobile movement catalog, each with a fixed Russian caption.
 */
package kz.torvelia.core.main_utils.goodsMovement

internal enum class MovementMobileCatalogMode(val title: String) {
    ALL("Все"),
    IN_DOCUMENT("В документе"),
    IN_STOCK("Есть остаток"),
    OUT_OF_STOCK("Нет остатка")
}
