/*
 * Pairs a preset title with a set of column ids, which may be null.
 */
package kz.torvelia.core.main_utils.orders.components

private data class OrderColumnPreset(
    val title: String,
    val columnIds: Set<String>?,
)
