/*
 * Supplies display strings for goods-movement screens in Russian, Kazakh, English and Turkish.
 * Every title goes through movementText, which hands all four variants to localizedUiText, so
 * choosing the language is left to that function. Extension functions map document statuses,
 * document types and goods menu entries to their labels. Menu entries tied to a document type
 * reuse that type's title, so the two labels cannot drift apart.
 */
package kz.torvelia.core.main_utils.goodsMovement

import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.goodsMovement.models.DocumentStatus
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMenuItem
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentType

/**
 * The parameter order ru, kk, en, tr must match localizedUiText's, since the strings are passed by
 * position; the value pairs are spread through unchanged.
 */
fun movementText(
    ru: String,
    kk: String,
    en: String,
    tr: String,
    vararg values: Pair<String, String>,
): String = localizedUiText(ru, kk, en, tr, *values)

/**
 * This when is an expression and so covers every status; a new DocumentStatus case will not
 * compile until it gets a title here.
 */
fun DocumentStatus.localizedTitle(): String = when (this) {
    DocumentStatus.DRAFT -> movementText("Черновик", "Жоба", "Draft", "Taslak")
    DocumentStatus.COMPLETED -> movementText("Проведён", "Өткізілді", "Posted", "İşlendi")
    DocumentStatus.NEW -> movementText("Новый", "Жаңа", "New", "Yeni")
    DocumentStatus.APPROVED -> movementText("Согласован", "Келісілді", "Approved", "Onaylandı")
    DocumentStatus.PICKING -> movementText("В сборке", "Жинақталуда", "Picking", "Toplanıyor")
    DocumentStatus.PICKED -> movementText("Собран", "Жиналды", "Picked", "Toplandı")
    DocumentStatus.PACKED -> movementText("Упакован", "Қапталды", "Packed", "Paketlendi")
    DocumentStatus.SHIPPED -> movementText("Отгружен", "Жөнелтілді", "Shipped", "Sevk edildi")
    DocumentStatus.DELIVERED -> movementText("Доставлен", "Жеткізілді", "Delivered", "Teslim edildi")
    // ACCEPTED shows the same text as COMPLETED, so the two statuses cannot be told apart by their
    // label alone.
    DocumentStatus.ACCEPTED -> movementText("Проведён", "Өткізілді", "Posted", "İşlendi")
    DocumentStatus.REJECTED -> movementText("Отклонён", "Қабылданбады", "Rejected", "Reddedildi")
    DocumentStatus.ERROR -> movementText("Ошибка", "Қате", "Error", "Hata")
    DocumentStatus.CONFLICT -> movementText("Конфликт", "Қайшылық", "Conflict", "Çakışma")
    DocumentStatus.CANCELLED -> movementText("Отменён", "Бас тартылды", "Cancelled", "İptal edildi")
}

/**
 * Full name of each document type; GoodsMenuItem.localizedTitle reuses these strings for the
 * matching menu entries.
 */
fun MovementDocumentType.localizedTitle(): String = when (this) {
    MovementDocumentType.GOODS_IN -> movementText("Поступление товара", "Тауардың келіп түсуі", "Goods receipt", "Mal kabul")
    MovementDocumentType.GOODS_RETURN_IN -> movementText("Возврат поступления", "Келіп түсуді қайтару", "Receipt return", "Mal kabul iadesi")
    MovementDocumentType.GOODS_RETURN_OUT -> movementText("Возврат продажи", "Сатылымды қайтару", "Sales return", "Satış iadesi")
    MovementDocumentType.WRITE_OFF -> movementText("Списание товара", "Тауарды есептен шығару", "Goods write-off", "Stok düşümü")
    MovementDocumentType.INTERNAL_TRANSFER -> movementText("Внутреннее перемещение", "Ішкі жылжыту", "Internal transfer", "İç transfer")
    MovementDocumentType.INVENTORY -> movementText("Инвентаризация", "Түгендеу", "Inventory count", "Envanter sayımı")
    MovementDocumentType.INITIAL_BALANCE -> movementText("Ввод начальных остатков", "Бастапқы қалдықтарды енгізу", "Opening balances", "Açılış stokları")
}

/**
 * Each language has its own full wording instead of "New" plus localizedTitle, because the Russian
 * adjective changes with grammatical gender: Новое, Новый, Новая.
 */
fun MovementDocumentType.localizedCreateTitle(): String = when (this) {
    MovementDocumentType.GOODS_IN -> movementText("Новое поступление", "Жаңа келіп түсу", "New goods receipt", "Yeni mal kabul")
    MovementDocumentType.GOODS_RETURN_IN -> movementText("Новый возврат поступления", "Келіп түсуді жаңа қайтару", "New receipt return", "Yeni mal kabul iadesi")
    MovementDocumentType.GOODS_RETURN_OUT -> movementText("Новый возврат продажи", "Сатылымды жаңа қайтару", "New sales return", "Yeni satış iadesi")
    MovementDocumentType.WRITE_OFF -> movementText("Новое списание", "Жаңа есептен шығару", "New write-off", "Yeni stok düşümü")
    MovementDocumentType.INTERNAL_TRANSFER -> movementText("Новое перемещение", "Жаңа жылжыту", "New transfer", "Yeni transfer")
    MovementDocumentType.INVENTORY -> movementText("Новая инвентаризация", "Жаңа түгендеу", "New inventory count", "Yeni envanter sayımı")
    MovementDocumentType.INITIAL_BALANCE -> movementText("Новый ввод остатков", "Жаңа бастапқы қалдық", "New opening balance", "Yeni açılış stoku")
}

/**
 * Caption for the counterparty field, which depends on the kind of document: supplier for receipts
 * and receipt returns, customer for sales returns, a reason for write-offs and transfers, and a
 * responsible person for inventory counts and opening balances.
 */
fun MovementDocumentType.localizedCounterpartyLabel(): String = when (this) {
    MovementDocumentType.GOODS_IN,
    MovementDocumentType.GOODS_RETURN_IN -> movementText("Поставщик", "Жеткізуші", "Supplier", "Tedarikçi")
    MovementDocumentType.GOODS_RETURN_OUT -> movementText("Клиент", "Клиент", "Customer", "Müşteri")
    MovementDocumentType.WRITE_OFF,
    MovementDocumentType.INTERNAL_TRANSFER -> movementText("Основание", "Негіздеме", "Reason", "Gerekçe")
    MovementDocumentType.INVENTORY,
    MovementDocumentType.INITIAL_BALANCE -> movementText("Ответственный", "Жауапты", "Responsible person", "Sorumlu")
}

/**
 * Home, GoodsOut and Visits have their own strings because they match no document type; every
 * other entry delegates to MovementDocumentType.localizedTitle.
 */
fun GoodsMenuItem.localizedTitle(): String = when (this) {
    GoodsMenuItem.Home -> movementText("ТМЦ", "ТМҚ", "Inventory", "Stok")
    GoodsMenuItem.GoodsIn -> MovementDocumentType.GOODS_IN.localizedTitle()
    GoodsMenuItem.GoodsReturnIn -> MovementDocumentType.GOODS_RETURN_IN.localizedTitle()
    GoodsMenuItem.GoodsOut -> movementText("Заказы", "Тапсырыстар", "Orders", "Siparişler")
    GoodsMenuItem.Visits -> movementText("Визиты", "Сапарлар", "Visits", "Ziyaretler")
    GoodsMenuItem.GoodsReturnOut -> MovementDocumentType.GOODS_RETURN_OUT.localizedTitle()
    GoodsMenuItem.WriteOff -> MovementDocumentType.WRITE_OFF.localizedTitle()
    // The Movement menu entry maps to INTERNAL_TRANSFER, so its caption is the internal transfer
    // title.
    GoodsMenuItem.Movement -> MovementDocumentType.INTERNAL_TRANSFER.localizedTitle()
    GoodsMenuItem.Inventory -> MovementDocumentType.INVENTORY.localizedTitle()
    GoodsMenuItem.InitialBalance -> MovementDocumentType.INITIAL_BALANCE.localizedTitle()
}
