/*
 * A key function that ignores its argument and always returns null.
 */
package kz.torvelia.core.main_utils.warehouse

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
