/*
 * A function object that toggles one column's visibility in the shared state.
 */
package kz.torvelia.core.main_utils.table

internal class ToggleColumnAction(
    private val state: PersonalTableViewState,
    private val column: PersonalTableColumn
) : () -> Unit {
    override fun invoke() {
        state.toggle(column.id)
    }
}
