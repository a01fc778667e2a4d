/*
 * Stateless function object that returns null for every item given.
 */
package kz.torvelia.core.main_utils.admin

object NullContentTypeFunction : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}
