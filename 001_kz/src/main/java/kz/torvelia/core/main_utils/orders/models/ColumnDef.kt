/*
 * Describes one table column: its id, header title and fixed Dp width.
 */
package kz.torvelia.core.main_utils.orders.models

import androidx.compose.ui.unit.Dp

data class ColumnDef(
    val id: String,
    val title: String,
    val width: Dp
)
