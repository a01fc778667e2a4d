/*
 * Turns a list index into a key by applying key to that item.
 */
package kz.torvelia.core.main_utils.warehouse

class IndexedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
