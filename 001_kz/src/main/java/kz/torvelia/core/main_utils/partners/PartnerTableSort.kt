/*
 * Pairs a table column with a sort direction and gives the next sort state when a column is
 * picked.
 */
package kz.torvelia.core.main_utils.partners

data class PartnerTableSort(
    val column: PartnerTableColumn,
    val ascending: Boolean,
) {
    /**
     * Picking the current column flips the direction, so Phone ascending becomes Phone descending;
     * picking another column restarts at ascending.
     */
    fun next(column: PartnerTableColumn): PartnerTableSort {
        return if (this.column == column) {
            copy(ascending = !ascending)
        } else {
            PartnerTableSort(column = column, ascending = true)
        }
    }
}
