/*
 * Carries one invoice document's numbers, counterparty, dates, tenge amount and HTML and PDF
 * export paths as a serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts absent keys; status then becomes READY.
 */
@Serializable
data class OperationFinanceInvoiceDocumentDto(
    val receiptId: String = "",
    val receiptNumber: String = "",
    val invoiceNumber: String = "",
    val counterpartyName: String = "",
    val documentDate: String = "",
    val dueDate: String = "",
    val amountTenge: Long = 0,
    val htmlExportPath: String = "",
    val pdfExportPath: String = "",
    val status: String = "READY"
)
