/*
 * Immutable row of title, subtitle and Compose colour, private to this file.
 */
package kz.torvelia.core.main_utils

import androidx.compose.ui.graphics.Color

internal data class ReadinessItem(
    val title: String,
    val subtitle: String,
    val color: Color,
)
