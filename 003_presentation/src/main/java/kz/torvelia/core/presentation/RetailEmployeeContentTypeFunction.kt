/*
 * Finds the content type for an index by applying contentType to items[index].
 */
package kz.torvelia.core.presentation

class RetailEmployeeContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
