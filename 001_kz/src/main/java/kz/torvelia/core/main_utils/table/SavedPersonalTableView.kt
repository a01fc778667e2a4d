/*
 * Carries the visible column ids, in display order, for saving.
 */
package kz.torvelia.core.main_utils.table

data class SavedPersonalTableView(val orderedVisibleIds: List<String>)
