/*
 * Orders warehouses by name with compareValues, so a null name sorts before any non-null name.
 */
package kz.torvelia.core.main_utils.access

import kz.torvelia.core.operations.OperationWarehouseDto

class OperationWarehouseNameComparator : Comparator<OperationWarehouseDto> {
    override fun compare(a: OperationWarehouseDto, b: OperationWarehouseDto): Int {
        return compareValues(a.name, b.name)
    }
}
