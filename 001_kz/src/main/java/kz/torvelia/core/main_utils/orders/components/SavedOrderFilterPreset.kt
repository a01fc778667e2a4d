/*
 * Stores a named, identifiable snapshot of a search query and filter state.
 */
package kz.torvelia.core.main_utils.orders.components

data class SavedOrderFilterPreset(
    val id: String,
    val title: String,
    val searchQuery: String,
    val filters: OrderFilterState
) {
    val isDefault: Boolean get() = id.startsWith("orders-default-")
}
