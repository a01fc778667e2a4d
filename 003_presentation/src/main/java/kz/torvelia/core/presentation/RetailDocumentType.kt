/*
 * File-private document kinds, each carrying a Russian display title.
 */
package kz.torvelia.core.presentation

internal enum class RetailDocumentType(val title: String) {
    RECEIPT("Чек"),
    WAYBILL("Накладная"),
    INVOICE("Счет-фактура")
}
