/*
 * Supplies a function that maps every lazy-list item to null.
 */
package kz.torvelia.core.presentation

private object NullItemKey : (Any) -> Any? {
    /** Default content type: null for every item. */
    override fun invoke(item: Any): Any? = null
}
