/*
 * A single shared key function that returns null for any item passed in.
 */
package kz.torvelia.core.presentation

private object NullItemKey : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
