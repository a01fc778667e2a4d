/*
 * Adapts a per-document content-type function into an index-based lookup over a fixed document
 * list; out-of-range indexes throw.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationMovementDocumentDto

class DocumentCardContentType(
    private val contentType: (OperationMovementDocumentDto?) -> Any?,
    private val items: List<OperationMovementDocumentDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
