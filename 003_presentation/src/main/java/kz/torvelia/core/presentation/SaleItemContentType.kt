/*
 * Index-based content type lookup over items; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package kz.torvelia.core.presentation

internal class SaleItemContentType(
    private val contentType: (RetailSale) -> Any?,
    private val items: List<RetailSale>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
