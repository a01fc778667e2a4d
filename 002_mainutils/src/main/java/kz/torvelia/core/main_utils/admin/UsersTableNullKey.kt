/*
 * Row key function that ignores its argument and always returns null.
 */
package kz.torvelia.core.main_utils.admin

object UsersTableNullKey : (Any?) -> Nothing? {
    override fun invoke(row: Any?): Nothing? = null
}
