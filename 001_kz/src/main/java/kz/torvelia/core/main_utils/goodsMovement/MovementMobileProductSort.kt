/*
 * Lists the sort orders offered for products, each carrying its display title.
 */
package kz.torvelia.core.main_utils.goodsMovement

internal enum class MovementMobileProductSort(
    val title: String,
) {
    NAME("Название"),
    STOCK_DESC("Остаток"),
    PRICE_DESC("Цена"),
}
