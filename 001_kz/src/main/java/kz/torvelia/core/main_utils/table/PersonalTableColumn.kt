/*
 * Describes one table column: its id, title and visibility rules.
 */
package kz.torvelia.core.main_utils.table

data class PersonalTableColumn(
    val id: String,
    val title: String,
    val required: Boolean = false,
    val defaultVisible: Boolean = true,
)
