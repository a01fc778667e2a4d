/*
 * Summarizes one lifecycle group: its key, title, order count, total amount and display color.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.ui.graphics.Color

private data class OrderLifecycleBucket(
    val key: String,
    val title: String,
    val count: Int,
    val amount: Double,
    val color: Color,
)
