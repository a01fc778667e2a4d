/*
 * Enumerates goods-movement document kinds, each bundling three display strings: the document
 * title, the title for creating a new one, and the counterparty field label.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

/**
 * Типы документов движения товаров.
 */
enum class MovementDocumentType(
    val title: String,
    val createTitle: String,
    val counterpartyLabel: String
) {
    GOODS_IN("Поступление товара", "Новое поступление", "Поставщик"),
    GOODS_RETURN_IN("Возврат поступления", "Новый возврат поступления", "Поставщик"),
    /**
     * A sale return labels its counterparty as a client, while both incoming kinds above use
     * supplier.
     */
    GOODS_RETURN_OUT("Возврат продажи", "Новый возврат продажи", "Клиент"),
    /**
     * Write-off and transfer label a reason instead of a party.
     */
    WRITE_OFF("Списание товара", "Новое списание", "Основание"),
    INTERNAL_TRANSFER("Внутреннее перемещение", "Новое перемещение", "Основание"),
    INVENTORY("Инвентаризация", "Новая инвентаризация", "Ответственный"),
    INITIAL_BALANCE("Ввод начальных остатков", "Новый ввод остатков", "Ответственный")
}
