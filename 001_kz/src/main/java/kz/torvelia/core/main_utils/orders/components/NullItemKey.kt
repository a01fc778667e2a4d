/*
 * Key selector that ignores the item and always returns null.
 */
package kz.torvelia.core.main_utils.orders.components

object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
