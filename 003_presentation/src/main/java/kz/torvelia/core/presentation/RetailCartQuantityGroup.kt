/*
 * Pairs a unit with its cart quantity and its display text.
 */
package kz.torvelia.core.presentation

data class RetailCartQuantityGroup(
    val unit: String,
    val quantityMilli: Long,
) {
    val quantityText: String get() = quantityMilli.toRetailQuantityText()
}
