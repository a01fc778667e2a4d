/*
 * Label templates, each with a file-name suffix and a copy count; the enum is file-private.
 */
package kz.torvelia.core.main_utils.inventory

private enum class InventoryLabelTemplate(
    val fileSuffix: String,
    val copies: Int,
) {
    SmallPrice(fileSuffix = "small-price", copies = 1),
    ShelfLabel(fileSuffix = "shelf-label", copies = 2),
    PromoLabel(fileSuffix = "promo-label", copies = 1),
}
