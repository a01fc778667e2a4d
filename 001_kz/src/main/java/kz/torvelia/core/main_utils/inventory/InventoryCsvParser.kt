/*
 * Turns CSV text into product upsert previews. It drops blank lines, picks a delimiter from the
 * header, splits each line with quote handling, and finds columns by normalized Russian or English
 * header aliases. It then validates each data row. A row with a blank name or a bad price is
 * skipped and reported. Row errors never stop the parse, so one result can hold both products and
 * errors.
 */
package kz.torvelia.core.main_utils.inventory

fun parseInventoryCsv(content: String): InventoryCsvParseResult {
    // Blank lines are removed here, so reported line numbers count only non-blank lines.
    val nonEmptyLines = content.lineSequence().filter(String::isNotBlank).toList()
    if (nonEmptyLines.isEmpty()) return InventoryCsvParseResult(emptyList(), listOf("Файл пуст"))

    // Pick the delimiter that occurs most often in the header line
    val delimiter = listOf(';', ',', '\t').maxBy { char -> nonEmptyLines.first().count { it == char } }
    // On a tie maxBy keeps the first candidate. A header with no delimiter at all therefore
    // selects ';'.
    val rows = nonEmptyLines.map { line -> parseDelimitedLine(line, delimiter) }
    // For example, "Purchase_Price" and "purchase price" both become "purchaseprice".
    val header = rows.first().map { it.normalizeHeader() }

    // Returns -1 when no alias is present. value(-1) then yields "", so a missing optional column
    // acts as empty cells and a missing price column as 0.
    fun column(vararg names: String): Int = header.indexOfFirst { it in names }
    val nameIndex = column("name", "наименование", "название", "товар")
    if (nameIndex < 0) return InventoryCsvParseResult(emptyList(), listOf("Нет обязательной колонки «Наименование» (или name)"))

    val skuIndex = column("sku", "артикул", "код")
    val barcodeIndex = column("barcode", "штрихкод", "штрих-код")
    val brandIndex = column("brand", "бренд", "производитель")
    val categoryIndex = column("category", "категория", "группа")
    val sizeIndex = column("size", "размер", "размернаясетка")
    val colorIndex = column("color", "цвет")
    val packageIndex = column("pack", "package", "упаковка", "фасовка")
    val unitIndex = column("unit", "единица", "единицаизмерения", "единизм")
    val purchasePriceIndex = column("purchaseprice", "purchasepricetenge", "закупочнаяцена", "себестоимость")
    val salePriceIndex = column("saleprice", "salepricetenge", "ценапродажи", "продажнаяцена", "цена")

    val products = mutableListOf<InventoryCsvProductPreview>()
    val errors = mutableListOf<String>()
    rows.drop(1).forEachIndexed { index, row ->
        // +1 for the header row, +1 for 1-based numbering
        val lineNumber = index + 2
        fun value(position: Int): String = row.getOrNull(position)?.trim().orEmpty()
        // Example: "1 500,50 ₸" becomes "1500.50", which parses to 1500.5 and truncates to 1500.
        // Null means the error is already recorded and the row must be skipped.
        fun money(position: Int, label: String): Long? {
            val raw = value(position).replace(" ", "").replace("\u00A0", "").replace("₸", "").replace(",", ".")
            // An empty price cell counts as zero, not as an error.
            if (raw.isBlank()) return 0L
            raw.toDoubleOrNull()?.toLong()?.let { return it }
            errors += "Строка $lineNumber: неверное значение «$label»"
            return null
        }

        val name = value(nameIndex)
        if (name.isBlank()) {
            errors += "Строка $lineNumber: пустое наименование"
            return@forEachIndexed
        }
        val purchase = money(purchasePriceIndex, "Закупочная цена") ?: return@forEachIndexed
        val sale = money(salePriceIndex, "Цена продажи") ?: return@forEachIndexed
        products += InventoryCsvProductPreview(
            lineNumber,
            buildInventoryProductRequest(
                name,
                value(skuIndex),
                value(barcodeIndex),
                value(brandIndex),
                value(categoryIndex),
                value(sizeIndex),
                value(colorIndex),
                value(packageIndex),
                value(unitIndex).ifBlank { "шт" },
                purchase,
                sale
            )
        )
    }
    return InventoryCsvParseResult(products, errors)
}

private fun String.normalizeHeader(): String = trim().lowercase().replace(" ", "").replace("_", "").replace("-", "")

/**
 * Quote characters are not kept in the cell, and delimiters inside quotes stay in the cell.
 * Example: a;"b;c";"x""y" gives [a, b;c, x"y].
 */
private fun parseDelimitedLine(line: String, delimiter: Char): List<String> {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var quoted = false
    var index = 0
    while (index < line.length) {
        val char = line[index]
        when {
            // A doubled quote inside a quoted cell is an escaped quote
            char == '"' && quoted && line.getOrNull(index + 1) == '"' -> {
                current.append('"')
                // Together with the shared increment below, this consumes both quotes of the pair.
                index += 1
            }
            // A quote anywhere in a cell, not only at its start, toggles quoting.
            char == '"' -> quoted = !quoted
            char == delimiter && !quoted -> {
                result += current.toString()
                current.clear()
            }
            else -> current.append(char)
        }
        index += 1
    }
    // The last cell is always added. A trailing delimiter yields a final empty cell.
    result += current.toString()
    return result
}
