/*
 * Turns CSV text into LocalOrder records and returns them together with per-row error messages.
 * The first non-blank line is the header; its names, lowercased, choose column positions. Each
 * later line becomes an order, and rows whose client is blank are skipped with an error message.
 */
package kz.torvelia.core.main_utils.orders

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.utils.model.LocalOrder

fun parseOrdersCsv(content: String): OrderCsvParseResult {
    // The leading byte-order mark is removed so the first header name still matches. Blank lines
    // are dropped, so reported row numbers count only non-blank lines.
    val lines = content
        .removePrefix("\uFEFF")
        .lines()
        .filter { it.isNotBlank() }
    if (lines.isEmpty()) {
        return OrderCsvParseResult(emptyList(), listOf("Файл пуст"))
    }

    val header = parseCsvLine(lines.first()).map { it.trim().lowercase() }
    // Gives the first header column whose name is in the set, or -1. With -1, value() always
    // yields an empty string.
    fun index(names: Set<String>): Int = header.indexOfFirst { it in names }

    val idIndex = index(setOf("id", "order_id", "номер", "№ заказа"))
    val clientIndex = index(setOf("client", "client_name", "контрагент", "клиент"))
    if (idIndex < 0 || clientIndex < 0) {
        return OrderCsvParseResult(emptyList(), listOf("Нужны колонки id и client"))
    }

    val amountIndex = index(setOf("amount", "сумма"))
    val statusIndex = index(setOf("status", "статус"))
    val paymentIndex = index(setOf("payment_type", "payment", "оплата"))
    val managerIndex = index(setOf("manager", "создал", "менеджер"))
    val commentIndex = index(setOf("comment", "комментарий"))

    fun value(row: List<String>, index: Int): String = row.getOrElse(index) { "" }.trim()

    val errors = mutableListOf<String>()
    val orders = lines.drop(1).mapIndexedNotNull { lineIndex, line ->
        val row = parseCsvLine(line)
        // A blank id gets the current time plus the 1-based data row number, so the first data row
        // ends in -1.
        val id = value(row, idIndex).ifBlank { "ORD-${getPlatformTimeMillis()}-${lineIndex + 1}" }
        val client = value(row, clientIndex)
        if (client.isBlank()) {
            // lineIndex 0 is the line after the header, so adding 2 counts the header as row 1.
            errors.add("Строка ${lineIndex + 2}: пустой клиент")
            return@mapIndexedNotNull null
        }
        // Amount "1 250,50" becomes "1250.50" and parses to 1250.5; unparsable text gives 0.0. The
        // date is the import time.
        LocalOrder(
            id = id,
            clientName = client,
            amount = value(row, amountIndex).replace(" ", "").replace("\u00A0", "").replace(",", ".").toDoubleOrNull() ?: 0.0,
            date = getPlatformTimeMillis(),
            status = value(row, statusIndex).ifBlank { "Новый" },
            manager = value(row, managerIndex),
            paymentType = value(row, paymentIndex).ifBlank { "Kaspi.qr" },
            comment = value(row, commentIndex)
        )
    }

    return OrderCsvParseResult(orders, errors)
}

private fun parseCsvLine(line: String): List<String> {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var quoted = false
    var index = 0
    while (index < line.length) {
        val ch = line[index]
        when {
            // Inside quotes, a doubled quote adds one literal quote and skips the second one.
            ch == '"' && quoted && index + 1 < line.length && line[index + 1] == '"' -> {
                current.append('"')
                index++
            }
            ch == '"' -> quoted = !quoted
            ch == ',' && !quoted -> {
                result.add(current.toString())
                current.clear()
            }
            else -> current.append(ch)
        }
        index++
    }
    // The last field is always added, so a trailing comma yields an extra empty field.
    result.add(current.toString())
    return result
}
