/*
 * Maps a list index to the content type of the item at that position.
 */
package kz.torvelia.core.main_utils.admin

class UsersTableContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
