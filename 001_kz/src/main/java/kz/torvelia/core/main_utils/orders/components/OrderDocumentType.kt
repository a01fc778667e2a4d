/*
 * Lists the printable order document kinds, each linking a title key, a file name prefix and the
 * title key of its print action.
 */
package kz.torvelia.core.main_utils.orders.components

import kz.torvelia.core.i18n.OptioStringKey

internal enum class OrderDocumentType(
    val titleKey: OptioStringKey,
    val filePrefix: String,
    val actionTitleKey: OptioStringKey,
) {
    WAYBILL(
        titleKey = OptioStringKey.OrderDocumentWaybill,
        filePrefix = "nakladnaya",
        actionTitleKey = OptioStringKey.OrderDocumentPrintWaybill,
    ),
    PAYMENT_INVOICE(
        titleKey = OptioStringKey.OrderDocumentPaymentInvoice,
        filePrefix = "schet",
        actionTitleKey = OptioStringKey.OrderDocumentPrintInvoice,
    ),
    FORM_910_DRAFT(
        titleKey = OptioStringKey.OrderDocumentForm910Draft,
        filePrefix = "forma-910-draft",
        actionTitleKey = OptioStringKey.OrderDocumentPrint910,
    ),
}
