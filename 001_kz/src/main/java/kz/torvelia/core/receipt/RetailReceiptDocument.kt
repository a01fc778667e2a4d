/*
 * Holds one retail receipt as a serializable record: seller and outlet, item lines, total, payment
 * split, cash handling and optional references to another receipt.
 */
package kz.torvelia.core.receipt

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from serialized input, and then take those defaults.
 */
@Serializable
data class RetailReceiptDocument(
    val organizationId: String,
    val organization: String,
    val outlet: String,
    val address: String = "",
    val id: String,
    val number: String,
    val localDateTime: String,
    val cashier: String = "",
    val lines: List<RetailReceiptLine>,
    val total: Long,
    val paymentMethod: String,
    val paymentParts: List<RetailReceiptPayment> = emptyList(),
    val cashReceived: Long? = null,
    val change: Long? = null,
    val returnStatus: String = "",
    val originalReceiptId: String? = null,
    val originalReceiptNumber: String? = null,
)

/*
 * Builds the ordered list of printable rows for a retail receipt in Russian or Kazakh. The `rows`
 * extension runs from top to bottom: header, then receipt number and date, then item lines, totals
 * and payments, return status and footer. Small private helpers format the receipt number, the
 * date, money and payment method codes. `label` selects the language string on every call, so the
 * output language depends only on the `kk` argument.
 */
/**
 * Matches a whole `YYYY-MM-DD` date with an optional time after a space or `T`. Seconds are
 * accepted but not captured.
 */
private val receiptDatePattern = Regex("""(\d{4})-(\d{2})-(\d{2})(?:[ T](\d{2}:\d{2})(?::\d{2})?)?""")

fun compactRetailReceiptNumber(number: String): String {
    val normalized = number.trim()
    if (normalized.isBlank()) return "—"
    if (normalized.length <= 24) return normalized
    // Numbers of up to 24 characters print unchanged, and blank ones print as a dash. Longer
    // numbers keep only their last 8 letters or digits, so a 30-character id with dashes prints as
    // "…" plus 8 uppercase alphanumerics. If there are no alphanumerics, the raw last 8 characters
    // are used.
    val tail = normalized.filter { it.isLetterOrDigit() }.takeLast(8).ifBlank { normalized.takeLast(8) }
    return "…${tail.uppercase()}"
}

private fun formatReceiptDate(value: String): String {
    // Any text that is not entirely a date in this form is printed as given. For example,
    // `YYYY-MM-DD hh:mm:ss` becomes `DD.MM.YYYY · hh:mm`.
    val match = receiptDatePattern.matchEntire(value) ?: return value
    val (year, month, day, time) = match.destructured
    return "$day.$month.$year${if (time.isNotEmpty()) " · $time" else ""}"
}

fun RetailReceiptDocument.rows(kk: Boolean, copy: Boolean = false): List<RetailReceiptRow> {
    val rows = mutableListOf<RetailReceiptRow>()
    // A receipt counts as a refund only when `originalReceiptId` is non-null, even if that id is
    // blank.
    val refund = originalReceiptId != null
    if (organization.isNotBlank()) rows += RetailReceiptRow(organization, centered = true, bold = true, size = RetailReceiptTextSize.HEADING)
    val outletLabel = outlet.trim()
    // The outlet row is skipped when it repeats the organization name, ignoring case and
    // surrounding spaces.
    if (outletLabel.isNotEmpty() && !outletLabel.equals(organization.trim(), ignoreCase = true)) {
        rows += RetailReceiptRow(outletLabel, centered = true)
    }
    if (address.isNotBlank()) rows += RetailReceiptRow(address.trim(), centered = true, size = RetailReceiptTextSize.NOTE)
    rows += RetailReceiptRow(
        "${if (refund) label(kk, "Возврат", "Қайтару") else label(kk, "Покупка", "Сатып алу")} № ${compactRetailReceiptNumber(number)}",
        centered = true
    )
    if (localDateTime.isNotBlank()) rows += RetailReceiptRow(formatReceiptDate(localDateTime), centered = true, size = RetailReceiptTextSize.NOTE)
    if (cashier.isNotBlank()) rows += RetailReceiptRow(label(kk, "Кассир", "Кассир"), cashier)
    if (refund) rows += RetailReceiptRow(
        label(kk, "Исходная покупка", "Бастапқы сатып алу"),
        compactRetailReceiptNumber(originalReceiptNumber.orEmpty().ifBlank { originalReceiptId.orEmpty() })
    )
    rows += RetailReceiptRow("")
    lines.forEach { line ->
        rows += RetailReceiptRow(line.name)
        // A quantity printed as 2.0 shows as "2", and 1.5 shows as "1,5".
        rows += RetailReceiptRow("${line.quantity.toString().removeSuffix(".0").replace('.', ',')} × ${moneyText(line.unitPrice)}", moneyText(line.amount))
    }
    rows += RetailReceiptRow(label(kk, "Итого", "Барлығы"), moneyText(total), true, false, RetailReceiptTextSize.HEADING, true)
    rows += RetailReceiptRow(
        if (refund) label(kk, "Исходная оплата", "Бастапқы төлем") else label(kk, "Оплата", "Төлем"),
        paymentMethodLabel(kk, paymentMethod)
    )
    // The per-part breakdown is hidden only when there is exactly one part and it repeats the main
    // method and the full total. With zero or several parts the result is null, `== true` turns
    // that into false, and every part is listed.
    val singleMatchingPayment = paymentParts.singleOrNull()?.let { part ->
        part.method.equals(paymentMethod, ignoreCase = true) && part.amount == total
    } == true
    if (!singleMatchingPayment) paymentParts.forEach { rows += RetailReceiptRow(paymentMethodLabel(kk, it.method), moneyText(it.amount)) }
    cashReceived?.let { rows += RetailReceiptRow(label(kk, "Получено наличными", "Қолма-қол алынды"), moneyText(it)) }
    change?.let { rows += RetailReceiptRow(label(kk, "Сдача", "Қайтарым ақша"), moneyText(it)) }
    // A null or unrecognised status maps to an empty string, so no status row is added.
    val status = when (returnStatus) {
        "CASH_CONFIRMED" -> label(kk, "Возврат наличными подтверждён", "Қолма-қол қайтарым расталды")
        "FULL" -> label(kk, "Полный возврат", "Толық қайтарылды")
        "PARTIAL" -> label(kk, "Частичный возврат", "Ішінара қайтарылды")
        "GOODS_RETURNED" -> label(kk, "Товар возвращён", "Тауар қайтарылды")
        "PAYOUT_UNCONFIRMED" -> label(kk, "Выплата не подтверждена", "Төлем расталмаған")
        else -> ""
    }
    if (status.isNotBlank()) rows += RetailReceiptRow(status)
    rows += RetailReceiptRow("")
    // Reprints get an extra note just above the fixed footer line.
    if (copy) rows += RetailReceiptRow(label(kk, "Повторная печать", "Қайта басылды"), centered = true, size = RetailReceiptTextSize.NOTE)
    rows += RetailReceiptRow(
        label(kk, "Дополнение к чеку ККМ", "БКМ чегіне қосымша"),
        centered = true,
        size = RetailReceiptTextSize.NOTE
    )
    return rows
}

private fun label(kk: Boolean, ru: String, kz: String): String = if (kk) kz else ru

// Groups digits by thousands, e.g. 1234567 -> "1 234 567 ₸"
private fun moneyText(value: Long): String = "${value.toString().reversed().chunked(3).joinToString(" ").reversed()} ₸"

/**
 * Codes are uppercased first, so matching ignores case. Any other code prints as "not specified"
 * in the chosen language.
 */
internal fun paymentMethodLabel(kk: Boolean, code: String): String = when (code.uppercase()) {
    "CASH" -> label(kk, "Наличные", "Қолма-қол")
    "CARD" -> label(kk, "Карта · внешний терминал", "Карта · сыртқы терминал")
    "KASPI_QR" -> "Kaspi QR"
    "CREDIT" -> label(kk, "В долг", "Қарызға")
    "MIXED", "SPLIT" -> label(kk, "Смешанная", "Аралас")
    "TRANSFER" -> label(kk, "Перевод", "Аударым")
    else -> label(kk, "Не указан", "Көрсетілмеген")
}
