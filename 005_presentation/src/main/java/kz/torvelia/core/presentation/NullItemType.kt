/*
 * A single shared content-type function that returns null for any item.
 */
package kz.torvelia.core.presentation

private object NullItemType : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
