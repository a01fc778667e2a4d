/*
 * Defines the delivery list filter tabs, each with a four-language label and a predicate over a
 * movement document's status and settlement fulfillments.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationMovementDocumentDto

enum class MobileDeliveryFilter {
    All,
    Active,
    InTransit,
    Delivered,
    Problem;

    fun label(): String = when (this) {
        All -> localizedUiText("Все", "Барлығы", "All", "Tümü")
        Active -> localizedUiText("В работе", "Жұмыста", "In progress", "Devam ediyor")
        InTransit -> localizedUiText("В пути", "Жолда", "In transit", "Yolda")
        Delivered -> localizedUiText("Доставлено", "Жеткізілді", "Delivered", "Teslim edildi")
        Problem -> localizedUiText("Проблемы", "Мәселелер", "Issues", "Sorunlar")
    }

    /**
     * Status checks ignore case; a document without a delivery settlement has no fulfillments, so
     * only its status counts.
     */
    fun matches(document: OperationMovementDocumentDto): Boolean = when (this) {
        All -> true
        Active -> {
            val status = document.status.uppercase()
            status !in mobileDeliveryTerminalStatuses
        }
        // Must pass Active first, so terminal documents never count as in transit even if a
        // fulfillment reports so.
        InTransit -> Active.matches(document) && document.deliverySettlement?.fulfillments.orEmpty().any { fulfillment ->
            fulfillment.isMobileShipmentInTransit()
        }
        // Relies on status alone, ignoring fulfillments.
        Delivered -> document.status.equals("DELIVERED", ignoreCase = true)
        // A fulfillment failure matches regardless of status, so an active document can also
        // appear here.
        Problem -> {
            val status = document.status.uppercase()
            status in setOf("CANCELLED", "REJECTED", "RETURNED", "FAILED") ||
                document.deliverySettlement?.fulfillments.orEmpty().any { fulfillment ->
                    fulfillment.hasUnresolvedMobileDeliveryFailure()
                }
        }
    }
}
