/*
 * Key function that maps every item, including null, to null.
 */
package kz.torvelia.core.presentation

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
