/*
 * Checks whether a sale document can serve as the source of a return and gives back a localized
 * error message, or null when it can. The checks run in a fixed order and the first failure wins:
 * document identity and status, then whether settlement data is present, then item completeness,
 * then matching item ids, then per-item quantity consistency, and last whether anything is still
 * left to return. Every message comes from movementText with ru, kk, en and tr variants.
 */
package kz.torvelia.core.main_utils.goodsMovement

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kotlin.math.abs

fun OperationMovementDocumentDto.returnSourceValidationError(expectedId: String): String? {
    // The document must be the one requested, must be a SALE, and must be in one of the three
    // posted statuses.
    if (id != expectedId || type != "SALE" || status !in setOf("ACCEPTED", "COMPLETED", "DELIVERED")) {
        return movementText(
            ru = "Исходный чек недоступен или не проведён",
            kk = "Бастапқы чек қолжетімсіз немесе өткізілмеген",
            en = "The original receipt is unavailable or not posted",
            tr = "Kaynak fiş kullanılamıyor veya işlenmemiş",
        )
    }
    // Copied into a local so that the null check smart-casts it for every later step.
    val settlement = deliverySettlement
    if (settlement == null) {
        return movementText(
            ru = "Сервер не предоставил доступные количества возврата. Обновите данные или обратитесь в поддержку",
            kk = "Сервер қайтаруға қолжетімді мөлшерлерді бермеді. Деректерді жаңартыңыз немесе қолдау қызметіне хабарласыңыз",
            en = "The server did not provide returnable quantities. Refresh the data or contact support",
            tr = "Sunucu iade edilebilir miktarları sağlamadı. Verileri yenileyin veya destekle iletişime geçin",
        )
    }
    // Settlement must belong to this document, and every source item needs a non-blank id and a
    // finite positive quantity.
    if (settlement.deliveryId != id || items.isEmpty() || items.any { it.id.isBlank() || !it.quantity.isFinite() || it.quantity <= 0.0 }) {
        return movementText(
            ru = "Неполные данные возврата по исходному чеку",
            kk = "Бастапқы чек бойынша қайтару деректері толық емес",
            en = "Return data for the original receipt is incomplete",
            tr = "Kaynak fişin iade verileri eksik",
        )
    }
    // Duplicate ids on either side are rejected here, which means each id appears once in the
    // later matching.
    if (items.map { it.id }.distinct().size != items.size || settlement.items.map { it.sourceItemId }.distinct().size != settlement.items.size) {
        return movementText(
            ru = "Неполные данные возврата по исходному чеку",
            kk = "Бастапқы чек бойынша қайтару деректері толық емес",
            en = "Return data for the original receipt is incomplete",
            tr = "Kaynak fişin iade verileri eksik",
        )
    }
    // Both sides must hold exactly the same item ids, so every source item has exactly one
    // settlement entry.
    if (settlement.items.map { it.sourceItemId }.toSet() != items.map { it.id }.toSet() || settlement.items.size != items.size) {
        return movementText(
            ru = "Неполные данные возврата по исходному чеку",
            kk = "Бастапқы чек бойынша қайтару деректері толық емес",
            en = "Return data for the original receipt is incomplete",
            tr = "Kaynak fişin iade verileri eksik",
        )
    }
    items.forEach { sourceItem ->
        val returnedState = settlement.items.single { it.sourceItemId == sourceItem.id }
        // Quantities must be finite and non-negative, and they must reconcile within 1e-6.
        // Example: sold 5, returned 2, remaining 3 passes because 3+2=5. Remaining 4 would fail.
        if (!returnedState.soldQuantity.isFinite() || !returnedState.returnedQuantity.isFinite() ||
            !returnedState.remainingQuantity.isFinite() || returnedState.returnedQuantity < 0.0 ||
            returnedState.remainingQuantity < 0.0 ||
            abs(returnedState.soldQuantity - sourceItem.quantity) > 0.000001 ||
            abs(returnedState.remainingQuantity + returnedState.returnedQuantity - sourceItem.quantity) > 0.000001
        ) {
            return movementText(
                ru = "Несогласованные количества возврата по исходному чеку",
                kk = "Бастапқы чек бойынша қайтару мөлшерлері сәйкес емес",
                en = "Return quantities for the original receipt are inconsistent",
                tr = "Kaynak fişin iade miktarları tutarsız",
            )
        }
    }
    // Remaining amounts at or below 1e-6 count as zero, so a receipt with only such leftovers is
    // treated as fully returned.
    if (settlement.items.none { it.remainingQuantity > 0.000001 }) {
        return movementText(
            ru = "Все товары по этому чеку уже возвращены",
            kk = "Осы чектегі барлық тауарлар қайтарылған",
            en = "All items on this receipt have already been returned",
            tr = "Bu fişteki tüm ürünler zaten iade edildi",
        )
    }
    // Null means every check passed.
    return null
}
