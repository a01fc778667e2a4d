/*
 * Maps each icon option to its generated drawable and picks a logo for a brand theme.
 * appIconVisuals builds a fresh list of all eight pairings on every call. appIconResource searches
 * that list by option. brandLogoResource first resolves the brand through the registry and then
 * chooses a drawable.
 */
package kz.torvelia.core.main_utils

import kz.torvelia.core.theme.BrandThemeId
import kz.torvelia.core.theme.BrandThemeRegistry

import garnolio.common.core.generated.resources.Res
import garnolio.common.core.generated.resources.app_icon_black
import garnolio.common.core.generated.resources.app_icon_deep_blue
import garnolio.common.core.generated.resources.app_icon_gold
import garnolio.common.core.generated.resources.app_icon_gradient
import garnolio.common.core.generated.resources.app_icon_green
import garnolio.common.core.generated.resources.app_icon_light
import garnolio.common.core.generated.resources.app_icon_primary
import garnolio.common.core.generated.resources.app_icon_purple
import garnolio.common.core.generated.resources.garnolio_logo

import org.jetbrains.compose.resources.DrawableResource

fun appIconVisuals(): List<AppIconVisual> = listOf(
    AppIconVisual(AppIconOption.Primary, Res.drawable.app_icon_primary),
    AppIconVisual(AppIconOption.DeepBlue, Res.drawable.app_icon_deep_blue),
    AppIconVisual(AppIconOption.Light, Res.drawable.app_icon_light),
    AppIconVisual(AppIconOption.Black, Res.drawable.app_icon_black),
    AppIconVisual(AppIconOption.Gold, Res.drawable.app_icon_gold),
    AppIconVisual(AppIconOption.Green, Res.drawable.app_icon_green),
    AppIconVisual(AppIconOption.Purple, Res.drawable.app_icon_purple),
    AppIconVisual(AppIconOption.Gradient, Res.drawable.app_icon_gradient)
)

/**
 * first throws NoSuchElementException when an option has no pairing, so every new enum constant
 * needs an entry in appIconVisuals.
 */
fun appIconResource(option: AppIconOption): DrawableResource =
    appIconVisuals().first { it.option == option }.resource

/**
 * The classic brand always gets the fixed logo. Any other brand gets the drawable of its
 * recommended icon option.
 */
fun brandLogoResource(id: BrandThemeId): DrawableResource = BrandThemeRegistry.resolve(id).let { brand ->
    if (brand.id == BrandThemeId.classic) Res.drawable.garnolio_logo
    else appIconResource(brand.assets.recommendedIcon)
}
