/*
 * Holds a table row's displayed cell texts with separate strings used for sorting.
 */
package kz.torvelia.core.main_utils.warehouse

internal data class WarehouseTableRow(
    val cells: List<String>,
    val sortKeys: List<String>
)
