/*
 * Maps every item to null, whatever the item is.
 */
package kz.torvelia.core.main_utils.admin

/** Default per-item lookup that yields no value for any item. */
internal object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
