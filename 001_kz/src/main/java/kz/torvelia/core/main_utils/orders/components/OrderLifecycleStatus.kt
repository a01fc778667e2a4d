/*
 * Describes one lifecycle status by key, code, title and display color.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.ui.graphics.Color

private data class OrderLifecycleStatus(
    val key: String,
    val code: String,
    val title: String,
    val color: Color,
)
