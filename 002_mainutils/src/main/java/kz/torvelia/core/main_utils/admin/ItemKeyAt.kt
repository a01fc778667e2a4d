/*
 * Turns a per-item key function into an index lookup over the list.
 */
package kz.torvelia.core.main_utils.admin

/** Resolves the key of the item at a given list position. */
internal class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
