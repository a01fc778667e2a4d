/*
 * Maps each order payment status to a display label and an ARGB badge color.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.ui.graphics.Color

internal enum class OrderPaymentState(
    val title: String,
    val color: Color
) {
    PAID("Оплачен", Color(0xFF12B76A)),
    PARTIAL("Частично", Color(0xFFF79009)),
    UNPAID("Не оплачен", Color(0xFF98A2B3))
}
