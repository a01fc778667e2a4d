/*
 * Tracks which table columns are shown, and in what order, as an observable list of ids. Toggle
 * and move save each change to the store under the storage key; reset deletes that entry and
 * restores the defaults without saving them.
 */
package kz.torvelia.core.main_utils.table

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class PersonalTableViewState(
    val columns: List<PersonalTableColumn>,
    initialVisibleIds: List<String>,
    private val storageKey: String,
) {
    var visibleIds by mutableStateOf(normalize(initialVisibleIds))
        private set

    /**
     * Follows the order of visibleIds, not the order of columns.
     */
    val visibleColumns: List<PersonalTableColumn>
        get() = visibleIds.mapNotNull { id -> columns.firstOrNull { it.id == id } }

    fun isVisible(id: String): Boolean = id in visibleIds

    fun toggle(id: String) {
        val column = columns.firstOrNull { it.id == id } ?: return
        if (column.required) return
        // A column that is shown again is appended at the end of the order.
        visibleIds = if (id in visibleIds) visibleIds - id else visibleIds + id
        persist()
    }

    fun move(id: String, offset: Int) {
        val index = visibleIds.indexOf(id)
        val target = index + offset
        if (index < 0 || target !in visibleIds.indices) return
        // Example: for [a, b, c], move(c, -1) gives [a, c, b]; moves past either end are ignored.
        visibleIds = visibleIds.toMutableList().also { it.add(target, it.removeAt(index)) }
        persist()
    }

    fun reset() {
        PersonalTableViewStore.clear(storageKey)
        visibleIds = normalize(columns.filter { it.defaultVisible || it.required }.map { it.id })
    }

    private fun persist() {
        PersonalTableViewStore.save(storageKey, SavedPersonalTableView(visibleIds))
    }

    // Keeps known ids once each, puts missing required columns in front and never returns an empty list.
    private fun normalize(ids: List<String>): List<String> {
        val result = ids.filter { id -> columns.any { it.id == id } }.distinct().toMutableList()
        // Each missing required id is inserted at index 0, so these end up in reverse of their
        // column order.
        columns.filter { it.required }.forEach { required ->
            if (required.id !in result) result.add(0, required.id)
        }
        if (result.isEmpty()) result.add(columns.first().id)
        return result
    }
}
