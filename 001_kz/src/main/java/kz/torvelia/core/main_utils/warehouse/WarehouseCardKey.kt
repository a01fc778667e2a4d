/*
 * Turns a per-warehouse key function into a lookup by list index.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationWarehouseDto

fun WarehouseCardKey(
    key: (OperationWarehouseDto) -> Any,
    items: List<OperationWarehouseDto>,
): (Int) -> Any {
    return { index -> key(items[index]) }
}
