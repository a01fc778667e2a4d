/*
 * Turns a per-sale key function into an index lookup; indices must lie within items.
 */
package kz.torvelia.core.presentation

internal class SaleItemKey(
    private val key: (RetailSale) -> Any?,
    private val items: List<RetailSale>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
