/*
 * Binds a sale to the document callback, leaving only the document type for the caller.
 */
package kz.torvelia.core.presentation

internal class OpenDocumentClick(
    private val onOpenDocument: (RetailSale, RetailDocumentType) -> Unit,
    private val sale: RetailSale
) : (RetailDocumentType) -> Unit {
    override fun invoke(type: RetailDocumentType) {
        onOpenDocument(sale, type)
    }
}
