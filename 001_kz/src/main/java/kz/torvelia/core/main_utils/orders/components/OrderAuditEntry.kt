/*
 * Holds one audit line for an order: title, detail text and display color.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.ui.graphics.Color

internal data class OrderAuditEntry(
    val title: String,
    val detail: String,
    val tone: Color,
)
