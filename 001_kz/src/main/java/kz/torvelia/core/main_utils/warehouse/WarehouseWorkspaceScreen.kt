/*
 * Turns warehouse, stock-balance and movement-document records into the cells and sort keys of a
 * configurable table. personalColumns lists the column ids and headers for each WarehouseTab. For
 * each row, personalValue maps one of those ids to display text, and personalSortValue maps the
 * same id to its ordering key. The id constants tie the three together: an id with no branch in
 * personalValue shows "-". Blank fields fall back to "-" or to an id prefix.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.main_utils.table.PersonalTableColumn
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationWarehouseDto

/**
 * Column ids for the Warehouses tab. personalColumns hands these strings out, and the
 * personalValue and personalSortValue branches match on them.
 */
private const val WH_CODE = "code"

private const val WH_NAME = "name"

private const val WH_TYPE = "type"

private const val WH_BRANCH = "branch"

private const val WH_ADDRESS = "address"

private const val WH_STATUS = "status"

private const val WH_ID = "id"

private const val WH_CREATED_AT = "created_at"

/**
 * "warehouse" and "amount" repeat document ids. This does no harm because each DTO type has its
 * own personalValue dispatch.
 */
private const val BAL_WAREHOUSE = "warehouse"

private const val BAL_SKU = "sku"

private const val BAL_PRODUCT = "product"

private const val BAL_AVAILABLE = "available"

private const val BAL_PRICE = "price"

private const val BAL_AMOUNT = "amount"

private const val BAL_BARCODE = "barcode"

private const val BAL_UNIT = "unit"

private const val BAL_QUANTITY = "quantity"

private const val BAL_RESERVED = "reserved"

private const val BAL_MIN = "min"

private const val BAL_MAX = "max"

private const val BAL_PURCHASE_PRICE = "purchase_price"

private const val BAL_MARGIN = "margin"

private const val BAL_UPDATED_AT = "updated_at"

private const val BAL_LOW_STOCK = "low_stock"

/**
 * "status", "id", "created_at" and "type" reuse the warehouse strings, which is safe for the same
 * reason.
 */
private const val DOC_DATE = "date"

private const val DOC_NUMBER = "number"

private const val DOC_WAREHOUSE = "warehouse"

private const val DOC_COUNTERPARTY = "counterparty"

private const val DOC_LINES = "lines"

private const val DOC_AMOUNT = "amount"

private const val DOC_STATUS = "status"

private const val DOC_ID = "id"

private const val DOC_DESTINATION = "destination"

private const val DOC_COMMENT = "comment"

private const val DOC_CREATED_AT = "created_at"

private const val DOC_TYPE = "type"

/**
 * Any tab other than Warehouses and Balances takes the else branch and gets the movement-document
 * columns. Only the first column in each list passes true as its third argument. Columns marked
 * defaultVisible = false are the optional extras.
 */
internal fun WarehouseTab.personalColumns(): List<PersonalTableColumn> = when (this) {
    WarehouseTab.Warehouses -> listOf(
        PersonalTableColumn(WH_NAME, "Название", true),
        PersonalTableColumn(WH_CODE, "Код"),
        PersonalTableColumn(WH_TYPE, "Тип"),
        PersonalTableColumn(WH_BRANCH, "Ответственный/филиал"),
        PersonalTableColumn(WH_ADDRESS, "Адрес"),
        PersonalTableColumn(WH_STATUS, "Статус"),
        PersonalTableColumn(WH_ID, "ID", defaultVisible = false),
        PersonalTableColumn(WH_CREATED_AT, "Дата создания", defaultVisible = false),
    )
    WarehouseTab.Balances -> listOf(
        PersonalTableColumn(BAL_PRODUCT, "Товар", true),
        PersonalTableColumn(BAL_WAREHOUSE, "Склад"),
        PersonalTableColumn(BAL_SKU, "SKU"),
        PersonalTableColumn(BAL_AVAILABLE, "Доступно"),
        PersonalTableColumn(BAL_PRICE, "Цена"),
        PersonalTableColumn(BAL_AMOUNT, "Стоимость"),
        PersonalTableColumn(BAL_BARCODE, "Штрихкод", defaultVisible = false),
        PersonalTableColumn(BAL_UNIT, "Единица", defaultVisible = false),
        PersonalTableColumn(BAL_QUANTITY, "Общий остаток", defaultVisible = false),
        PersonalTableColumn(BAL_RESERVED, "Резерв", defaultVisible = false),
        PersonalTableColumn(BAL_MIN, "Минимум", defaultVisible = false),
        PersonalTableColumn(BAL_MAX, "Максимум", defaultVisible = false),
        PersonalTableColumn(BAL_PURCHASE_PRICE, "Закупочная цена", defaultVisible = false),
        PersonalTableColumn(BAL_MARGIN, "Маржа", defaultVisible = false),
        PersonalTableColumn(BAL_LOW_STOCK, "Низкий остаток", defaultVisible = false),
        PersonalTableColumn(BAL_UPDATED_AT, "Дата обновления", defaultVisible = false),
    )
    else -> listOf(
        PersonalTableColumn(DOC_NUMBER, "Номер", true),
        PersonalTableColumn(DOC_DATE, "Дата"),
        PersonalTableColumn(DOC_WAREHOUSE, "Склад"),
        PersonalTableColumn(DOC_COUNTERPARTY, "Контрагент"),
        PersonalTableColumn(DOC_LINES, "Позиций"),
        PersonalTableColumn(DOC_AMOUNT, "Сумма"),
        PersonalTableColumn(DOC_STATUS, "Статус"),
        PersonalTableColumn(DOC_ID, "ID", defaultVisible = false),
        PersonalTableColumn(DOC_TYPE, "Тип", defaultVisible = false),
        PersonalTableColumn(DOC_DESTINATION, "Склад назначения", defaultVisible = false),
        PersonalTableColumn(DOC_COMMENT, "Комментарий", defaultVisible = false),
        PersonalTableColumn(DOC_CREATED_AT, "Дата создания", defaultVisible = false),
    )
}

/**
 * Code is not stored but derived: it is the first eight characters of the id, uppercased, so an id
 * starting "3fa85f64-" shows as "3FA85F64". The full id appears in the ID column.
 */
internal fun OperationWarehouseDto.personalValue(id: String): String = when (id) {
    WH_CODE -> this.id.take(8).uppercase()
    WH_NAME -> name
    WH_TYPE -> if (isDefault) "Основной" else "Склад"
    WH_BRANCH -> branchName.ifBlank { "-" }
    WH_ADDRESS -> address.ifBlank { "-" }
    WH_STATUS -> if (isActive) "Активный" else "Неактивный"
    WH_ID -> this.id
    WH_CREATED_AT -> createdAt.warehouseDateTime()
    else -> "-"
}

/**
 * Quantity columns append the unit after a space, and margin gets a trailing "%". A blank SKU
 * falls back to an eight-character uppercase productId prefix.
 */
internal fun OperationStockBalanceDto.personalValue(id: String): String = when (id) {
    BAL_PRODUCT -> productName
    BAL_WAREHOUSE -> warehouseName.ifBlank { "-" }
    BAL_SKU -> sku.ifBlank { productId.take(8).uppercase() }
    BAL_BARCODE -> barcode.ifBlank { "-" }
    BAL_UNIT -> unit
    BAL_QUANTITY -> "${quantity.toCleanString()} $unit"
    BAL_RESERVED -> "${reservedQuantity.toCleanString()} $unit"
    BAL_AVAILABLE -> "${availableQuantity.toCleanString()} $unit"
    BAL_MIN -> minStock.toCleanString()
    BAL_MAX -> maxStock.toCleanString()
    BAL_PURCHASE_PRICE -> purchasePriceTenge.toMoney()
    BAL_PRICE -> salePriceTenge.toMoney()
    BAL_AMOUNT -> stockValueTenge.toMoney()
    BAL_MARGIN -> "${grossMarginPercent.toCleanString()}%"
    BAL_LOW_STOCK -> if (lowStock) "Да" else "Нет"
    BAL_UPDATED_AT -> updatedAt.warehouseDateTime()
    else -> "-"
}

/**
 * A blank number falls back to an id prefix, as the warehouse code does. The line count is
 * items.size, not a stored field.
 */
internal fun OperationMovementDocumentDto.personalValue(id: String): String = when (id) {
    DOC_NUMBER -> number.ifBlank { this.id.take(8).uppercase() }
    DOC_DATE -> documentDate
    DOC_WAREHOUSE -> warehouseName.ifBlank { "-" }
    DOC_COUNTERPARTY -> counterpartyName.ifBlank { "-" }
    DOC_LINES -> items.size.toString()
    DOC_AMOUNT -> amountTenge.toMoney()
    DOC_STATUS -> status
    DOC_ID -> this.id
    DOC_TYPE -> type
    DOC_DESTINATION -> destinationWarehouseName.ifBlank { "-" }
    DOC_COMMENT -> comment.ifBlank { "-" }
    DOC_CREATED_AT -> createdAt.warehouseDateTime()
    else -> "-"
}

/**
 * Only created_at is keyed from the raw timestamp. Every other column, code included, sorts by its
 * display text.
 */
internal fun OperationWarehouseDto.personalSortValue(id: String): String =
    if (id == WH_CREATED_AT) createdAt.tableSortKey() else personalValue(id).sortableTableValue()

/**
 * Numeric and time columns are keyed from raw values, because the display strings carry units, "%"
 * or money text. Compared as plain text, "10 шт" would come before "9 шт". Low stock becomes "1"
 * or "0" so that flagged rows group together.
 */
internal fun OperationStockBalanceDto.personalSortValue(id: String): String = when (id) {
    BAL_QUANTITY -> quantity.tableSortKey()
    BAL_RESERVED -> reservedQuantity.tableSortKey()
    BAL_AVAILABLE -> availableQuantity.tableSortKey()
    BAL_MIN -> minStock.tableSortKey()
    BAL_MAX -> maxStock.tableSortKey()
    BAL_PURCHASE_PRICE -> purchasePriceTenge.tableSortKey()
    BAL_PRICE -> salePriceTenge.tableSortKey()
    BAL_AMOUNT -> stockValueTenge.tableSortKey()
    BAL_MARGIN -> grossMarginPercent.tableSortKey()
    BAL_LOW_STOCK -> if (lowStock) "1" else "0"
    BAL_UPDATED_AT -> updatedAt.tableSortKey()
    else -> personalValue(id).sortableTableValue()
}

/**
 * Lines, amount and creation time sort by raw value. The date column sorts by the documentDate
 * string, so its order follows that string's form.
 */
internal fun OperationMovementDocumentDto.personalSortValue(id: String): String = when (id) {
    DOC_LINES -> items.size.tableSortKey()
    DOC_AMOUNT -> amountTenge.tableSortKey()
    DOC_CREATED_AT -> createdAt.tableSortKey()
    else -> personalValue(id).sortableTableValue()
}

// Non-positive timestamps mean "not set".
private fun Long.warehouseDateTime(): String = if (this > 0L) formatPlatformDateTime(this) ?: "-" else "-"
