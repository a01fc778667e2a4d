/*
 * Resolves an index to its item's key; an out-of-range index throws.
 */
package kz.torvelia.core.main_utils.admin

class UsersTableKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key.invoke(items[index])
}
