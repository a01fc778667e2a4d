/*
 * Maps a list index to its warehouse's content type, which may be null.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationWarehouseDto

fun WarehouseCardContentType(
    contentType: (OperationWarehouseDto) -> Any?,
    items: List<OperationWarehouseDto>,
): (Int) -> Any? {
    return { index -> contentType(items[index]) }
}
