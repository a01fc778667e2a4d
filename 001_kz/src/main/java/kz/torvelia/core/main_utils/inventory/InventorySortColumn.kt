/*
 * Columns for sorting inventory; private, so visible only in this file.
 */
package kz.torvelia.core.main_utils.inventory

private enum class InventorySortColumn {
    NameSku,
    Logistics,
    Available,
    Price,
}
