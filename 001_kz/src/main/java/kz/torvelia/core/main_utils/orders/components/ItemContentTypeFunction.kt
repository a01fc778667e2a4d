/*
 * Same index adapter as ItemKeyFunction, applied to content-type selectors instead.
 */
package kz.torvelia.core.main_utils.orders.components

class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
