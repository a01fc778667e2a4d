/*
 * Pairs an icon option with its drawable resource, which appIconResource looks up.
 */
package kz.torvelia.core.main_utils

import org.jetbrains.compose.resources.DrawableResource

data class AppIconVisual(
    val option: AppIconOption,
    val resource: DrawableResource
)
