/*
 * Describes one menu entry: id, title, icon painter, an optional group, an enabled flag defaulting
 * to true, and a click callback.
 */
package kz.torvelia.core.utils.model.data

import androidx.compose.ui.graphics.painter.Painter

data class MenuItem(
    val id: String,
    val title: String,
    val icon: Painter,
    val enabled: Boolean = true,
    val group: String? = null,
    val onClick: () -> Unit
)
