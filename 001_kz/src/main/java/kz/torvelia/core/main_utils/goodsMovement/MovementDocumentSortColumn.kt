/*
 * Lists the fields a movement document table can be sorted by.
 */
package kz.torvelia.core.main_utils.goodsMovement

private enum class MovementDocumentSortColumn {
    ID, NUMBER, TYPE, COUNTERPARTY, WAREHOUSE, DESTINATION, DATE, CREATED_AT, AMOUNT, ITEMS, COMMENT, STATUS
}
