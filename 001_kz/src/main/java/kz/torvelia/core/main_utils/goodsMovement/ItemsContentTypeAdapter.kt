/*
 * Wraps an item-to-content-type function as an index-based one: it reads the item at that index
 * and passes any null result through.
 */
package kz.torvelia.core.main_utils.goodsMovement

private class ItemsContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
