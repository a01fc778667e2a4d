/*
 * Maps a list index to the key of the balance at that position, using the supplied key function.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationStockBalanceDto

// Ключ элемента списка по его индексу.
class BalanceCardsItemsKey(
    private val key: (OperationStockBalanceDto) -> Any,
    private val items: List<OperationStockBalanceDto>
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
