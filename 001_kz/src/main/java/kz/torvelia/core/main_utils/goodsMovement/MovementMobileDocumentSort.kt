/*
 * Lists the sort orders offered for movement documents, each carrying its display title.
 */
package kz.torvelia.core.main_utils.goodsMovement

private enum class MovementMobileDocumentSort(
    val title: String,
) {
    DATE_DESC("Новые"),
    DATE_ASC("Старые"),
    AMOUNT_DESC("Сумма"),
}
