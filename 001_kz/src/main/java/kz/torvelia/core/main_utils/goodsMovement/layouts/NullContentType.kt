/*
 * A content type function that ignores its item and always returns null.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

private val NullContentType: (Any?) -> Any? = { null }
