/*
 * A content-type function that returns null for every item, whatever its argument.
 */
package kz.torvelia.core.main_utils.goodsMovement

private object ItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
