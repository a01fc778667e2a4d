/*
 * Turns a per-item key selector into a lookup by list index.
 */
package kz.torvelia.core.main_utils.orders.components

class ItemKeyFunction(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
