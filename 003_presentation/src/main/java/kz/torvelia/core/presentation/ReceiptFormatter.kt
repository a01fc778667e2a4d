/*
 * Turns sales receipts and goods-return settlements into printable ThermalReceipt row lists, with
 * text in Russian or Kazakh. sale and refund each check their input against the caller's
 * organization and a posted status and return null when a check fails. Otherwise they pass a
 * title, number, items, total and their own payment rows to the private document builder. That
 * builder lays out the header, date, cashier, item lines, total, payment rows and footer in a
 * fixed order. testReceipt feeds the same builder fixed sample data.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationSalesReturnSettlementDto
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * language chooses between the Russian and Kazakh strings in every row, and zone converts
 * epoch-millisecond timestamps to local date and time, defaulting to the system zone.
 */
class ReceiptFormatter(
    private val language: OptioLanguage,
    private val zone: TimeZone = TimeZone.currentSystemDefault(),
) {
    /**
     * Returns null for a blank id, a receipt from another organization, a status outside
     * POSTED_RECEIPT_STATUSES or an empty item list. cashReceived is optional and only adds the
     * received and change rows.
     */
    fun sale(
        receipt: OperationSalesReceiptDto,
        organizationId: String,
        organization: String,
        outlet: String,
        copy: Boolean,
        cashReceived: Long? = null,
    ): ThermalReceipt? {
        if (receipt.id.isBlank() || receipt.organizationId != organizationId) return null
        // Trimming and upper-casing means letter case and surrounding spaces don't affect the
        // status check.
        val status = receipt.status.trim().uppercase()
        if (status !in POSTED_RECEIPT_STATUSES || receipt.items.isEmpty()) return null
        // Only the cash part of the payment can produce change.
        val cashDue = when (receipt.paymentMethod.uppercase()) {
            "CASH" -> receipt.amountTenge
            "SPLIT" -> receipt.paymentParts
                .filter { it.paymentMethod.equals("CASH", true) }
                .sumOf { it.amountTenge }
            else -> 0L
        }
        return document(
            organization = organization,
            outlet = outlet.ifBlank { receipt.warehouseName },
            title = retailUiText(RetailUiText.Receipt, language),
            number = receipt.receiptNumber?.takeIf(String::isNotBlank) ?: receipt.id,
            createdAt = receipt.createdAt,
            cashier = receipt.cashierName,
            items = receipt.items,
            total = receipt.amountTenge,
            copy = copy,
            paymentRows = buildList {
                // The first row names the overall payment method, and one row follows for each
                // payment part. For example, a split sale with CASH 3 000 and CARD 2 000 lists
                // both amounts, and its cashDue is 3000.
                add(ThermalReceiptRow(
                    retailUiText(RetailUiText.Payment, language),
                    retailPaymentTitle(receipt.paymentMethod, language),
                ))
                receipt.paymentParts.forEach { part ->
                    add(ThermalReceiptRow(
                        retailPaymentTitle(part.paymentMethod, language),
                        money(part.amountTenge),
                    ))
                }
                // These rows appear only when some cash is due and the amount handed over covers
                // it. A card-only or underpaid sale prints neither row, and
                // calculateRetailCashTender works out the change.
                cashReceived?.takeIf { cashDue > 0 && it >= cashDue }?.let { received ->
                    add(ThermalReceiptRow(
                        text("Получено наличными", "Қолма-қол алынды"),
                        money(received),
                    ))
                    add(ThermalReceiptRow(
                        text("Сдача", "Қайтарым ақша"),
                        money(calculateRetailCashTender(cashDue, received).change),
                    ))
                }
            },
        )
    }

    /**
     * Returns null unless the sale belongs to the organization, the settlement names a return
     * document, and the settlement status is in POSTED_RETURN_STATUSES.
     */
    fun refund(
        sale: OperationSalesReceiptDto,
        settlement: OperationSalesReturnSettlementDto,
        document: OperationMovementDocumentDto?,
        organizationId: String,
        organization: String,
        outlet: String,
        copy: Boolean,
    ): ThermalReceipt? {
        if (sale.organizationId != organizationId || settlement.returnDocumentId.isNullOrBlank()) return null
        val status = settlement.status.trim().uppercase()
        if (status !in POSTED_RETURN_STATUSES) return null
        // A supplied return document must match the organization, the settlement's document id and
        // the source sale, be of type GOODS_RETURN_OUT and be posted. Without a document, the
        // receipt prints no item lines and dates itself from settlement.documentDate.
        if (document != null) {
            if (
                document.organizationId != organizationId
                || document.id != settlement.returnDocumentId
                || document.sourceReceiptId != sale.id
                || document.type != "GOODS_RETURN_OUT"
                || document.status.trim().uppercase() !in POSTED_RETURN_STATUSES
            ) return null
        }
        // The this qualifier makes the call reach the builder method, not the document parameter
        // of the same name.
        return this.document(
            organization = organization,
            outlet = outlet.ifBlank { document?.warehouseName ?: sale.warehouseName },
            title = text("Возврат товара", "Тауарды қайтару"),
            number = settlement.number?.takeIf(String::isNotBlank) ?: settlement.returnDocumentId,
            createdAt = document?.createdAt,
            fallbackDate = settlement.documentDate,
            cashier = "",
            items = document?.items.orEmpty(),
            total = settlement.amountTenge,
            copy = copy,
            paymentRows = buildList {
                add(ThermalReceiptRow(
                    text("Исходный чек", "Бастапқы чек"),
                    sale.receiptNumber?.takeIf(String::isNotBlank) ?: sale.id,
                ))
                add(ThermalReceiptRow(
                    text("Исходная оплата", "Бастапқы төлем"),
                    retailPaymentTitle(sale.paymentMethod, language),
                ))
                // A payout row is added only when money is being refunded, and cashRefunded picks
                // the confirmed or unconfirmed wording.
                if (settlement.amountTenge > 0) {
                    add(ThermalReceiptRow(
                        if (settlement.cashRefunded) text("Возврат наличными подтверждён", "Қолма-қол қайтарым расталды")
                        else text("Выплата не подтверждена", "Төлем расталмаған"),
                    ))
                }
            },
        )
    }

    /**
     * Fixed sample for checking print layout: a long mixed-language name with Kazakh letters tests
     * wrapping and glyphs, and 1.5 × 810 gives the 1 215 total.
     */
    fun testReceipt(): ThermalReceipt = document(
        organization = "Demo QA",
        outlet = text("Тестовая торговая точка", "Сынақ сауда нүктесі"),
        title = text("ТЕСТОВЫЙ ЧЕК", "СЫНАҚ ЧЕГІ"),
        number = "TEST",
        createdAt = null,
        cashier = "QA",
        total = 1_215,
        copy = false,
        paymentRows = emptyList(),
        items = listOf(OperationMovementDocumentItemDto(
            productName = "Товар с длинным названием / Ұзақ атауы бар тауар · Ә Ғ Қ Ң Ө Ұ Ү Һ І",
            quantity = 1.5,
            priceTenge = 810,
            amountTenge = 1_215,
        )),
    )

    /**
     * Adds rows in print order. createdAt is used only when it is positive; otherwise fallbackDate
     * is printed, and the date row is dropped when that is blank too.
     */
    private fun document(
        organization: String,
        outlet: String,
        title: String,
        number: String,
        createdAt: Long?,
        cashier: String,
        items: List<OperationMovementDocumentItemDto>,
        total: Long,
        copy: Boolean,
        paymentRows: List<ThermalReceiptRow>,
        fallbackDate: String = "",
    ): ThermalReceipt {
        val rows = mutableListOf<ThermalReceiptRow>()
        if (organization.isNotBlank()) rows += ThermalReceiptRow(organization, bold = true, center = true)
        // The outlet is skipped when it is blank or equal to the organization, so the same name is
        // not printed twice.
        if (outlet.isNotBlank() && outlet != organization) rows += ThermalReceiptRow(outlet, center = true)
        rows += ThermalReceiptRow("$title № $number", bold = true, center = true)
        // In Kazakh the Russian word is appended, giving "КӨШІРМЕ / КОПИЯ"; in Russian only
        // "КОПИЯ" is printed.
        if (copy) rows += ThermalReceiptRow(
            text("КОПИЯ", "КӨШІРМЕ") + if (language == OptioLanguage.Kk) " / КОПИЯ" else "",
            bold = true,
            center = true,
        )
        // The Russian non-fiscal notice is always printed, and Kazakh receipts add their own line
        // below it.
        rows += ThermalReceiptRow("НЕФИСКАЛЬНЫЙ ЧЕК", bold = true, center = true)
        if (language == OptioLanguage.Kk) rows += ThermalReceiptRow("ФИСКАЛДЫҚ ЕМЕС ЧЕК", center = true)
        val date =
            if (createdAt != null && createdAt > 0) {
                // Replacing the ISO 'T' separator with a space and keeping 19 characters drops any
                // fractional seconds.
                Instant.fromEpochMilliseconds(createdAt).toLocalDateTime(zone).toString().replace('T', ' ').take(19)
            } else {
                fallbackDate
            }
        if (date.isNotBlank()) rows += ThermalReceiptRow(date, center = true)
        if (cashier.isNotBlank()) rows += ThermalReceiptRow(retailUiText(RetailUiText.Cashier, language), cashier)
        // The blank spacer row before the items appears only when there are item lines.
        if (items.isNotEmpty()) rows += ThermalReceiptRow("")
        items.forEach { item ->
            rows += ThermalReceiptRow(item.productName, bold = true)
            // Quantity is shown with the retail quantity text when the milli conversion succeeds,
            // and as the raw Double otherwise. The line reads "quantity × price" with the line
            // amount in the right column.
            rows += ThermalReceiptRow(
                "${item.quantity.toRetailQuantityMilliOrNull()?.let { it.toRetailQuantityText() } ?: item.quantity.toString()} × ${money(item.priceTenge)}",
                money(item.amountTenge),
            )
        }
        rows += ThermalReceiptRow("")
        rows += ThermalReceiptRow(retailUiText(RetailUiText.Total, language), money(total), bold = true)
        // Caller-specific rows come right after the total, in the order the caller built them.
        rows += paymentRows
        rows += ThermalReceiptRow("")
        rows += ThermalReceiptRow(text("Спасибо за покупку!", "Сатып алғаныңызға рақмет!"), center = true)
        rows += ThermalReceiptRow("store.example", center = true)
        return ThermalReceipt(rows)
    }

    /**
     * Any language other than Kk gets the Russian text.
     */
    private fun text(ru: String, kk: String): String = if (language == OptioLanguage.Kk) kk else ru

    // Groups the digits by thousands, e.g. 1215 -> "1 215 ₸".
    private fun money(value: Long): String = "${value.toString().reversed().chunked(3).joinToString(" ").reversed()} ₸"
}
