/*
 * Exposes the module's bundled drawables as Compose Painter values, each resolved through
 * painterResource from the generated Res accessors. Every value is either a property with a
 * composable getter or a composable function, so nothing is stored and each read runs
 * painterResource again inside the current composition. Callers must read these from composable
 * code, since a plain function cannot call a composable getter. Onboarding images are chosen by
 * page index through a when lookup, while every other icon maps to exactly one resource.
 */
package kz.torvelia.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import garnolio.common.core.generated.resources.Res
import garnolio.common.core.generated.resources.garnolio_logo
import garnolio.common.core.generated.resources.svg_onboarding_1
import garnolio.common.core.generated.resources.svg_onboarding_2
import garnolio.common.core.generated.resources.svg_onboarding_3
import garnolio.common.core.generated.resources.svg_global_language
import garnolio.common.core.generated.resources.svg_github
import garnolio.common.core.generated.resources.svg_dashboard
import garnolio.common.core.generated.resources.svg_goods_movements
import garnolio.common.core.generated.resources.svg_orders
import garnolio.common.core.generated.resources.svg_inventory
import garnolio.common.core.generated.resources.svg_counterparties
import garnolio.common.core.generated.resources.svg_employees
import garnolio.common.core.generated.resources.svg_promotions
import garnolio.common.core.generated.resources.svg_selected
import garnolio.common.core.generated.resources.svg_arrow_back
import garnolio.common.core.generated.resources.svg_back_btn
import garnolio.common.core.generated.resources.svg_more_btn
import garnolio.common.core.generated.resources.svg_notification
import garnolio.common.core.generated.resources.svg_full_screen
import garnolio.common.core.generated.resources.svg_close_full_screen
import garnolio.common.core.generated.resources.svg_show_scope
import garnolio.common.core.generated.resources.svg_filter
import garnolio.common.core.generated.resources.svg_close
import garnolio.common.core.generated.resources.svg_plus
import garnolio.common.core.generated.resources.svg_filter_second
import garnolio.common.core.generated.resources.svg_menu_more
import garnolio.common.core.generated.resources.svg_mobile_burger_menu
import garnolio.common.core.generated.resources.svg_profile_person
import garnolio.common.core.generated.resources.svg_arrow_down
import garnolio.common.core.generated.resources.svg_relocation
import org.jetbrains.compose.resources.painterResource

/**
 * Reads the same logo resource as logoPainter further down, so both draw the identical image.
 */
val splashPainter: Painter
    @Composable get() = painterResource(Res.drawable.garnolio_logo)

/**
 * The result depends only on index, and the branches cover three pages, so another page needs both
 * a new resource and a new branch here.
 */
@Composable
fun getOnboardingPainter(index: Int): Painter {
    // Indices outside the onboarding pages fall back to the logo
    val resource = when (index) {
        // Pages are zero-based: index 0 gives svg_onboarding_1 and index 2 gives svg_onboarding_3,
        // while index 3 or -1 reaches the else branch.
        0 -> Res.drawable.svg_onboarding_1
        1 -> Res.drawable.svg_onboarding_2
        2 -> Res.drawable.svg_onboarding_3
        else -> Res.drawable.garnolio_logo
    }
    // painterResource is called once, after the when, so each branch only picks a resource and the
    // composable call happens in the same place for every index.
    return painterResource(resource)
}

/**
 * Like every property below, this has no backing field, so the getter body runs on each read
 * rather than returning a cached value.
 */
val languageIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_global_language)

val gitHubIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_github)

val dashboardIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_dashboard)

val goodsMVIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_goods_movements)

val ordersIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_orders)

val inventoryIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_inventory)

val counterpartiesIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_counterparties)

val employeesIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_employees)

val promotionsIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_promotions)

val selectedIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_selected)

val arrowBackIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_arrow_back)

val arrowBackBtnPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_back_btn)

val moreIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_more_btn)

val notificationPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_notification)

/**
 * Paired with closeFullScreenPainter below, and the two read separate resources rather than one
 * image being altered.
 */
val fullScreenPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_full_screen)

val closeFullScreenPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_close_full_screen)

val showScopePainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_show_scope)

val filterPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_filter)

/**
 * Unlike its neighbours, this is a function, so callers write closeIconPainter() with parentheses,
 * and it still needs a composable context.
 */
@Composable
fun closeIconPainter(): Painter = painterResource(Res.drawable.svg_close)

val plusIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_plus)

val filterSecondPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_filter_second)

val menuMorePainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_menu_more)

/**
 * Same resource as splashPainter at the top, resolved again on every read.
 */
val logoPainter: Painter
    @Composable get() = painterResource(Res.drawable.garnolio_logo)

/**
 * This property and mobileProfilePainter carry a mobile prefix, yet each is a plain resource
 * lookup with nothing specific to a platform in its code.
 */
val mobileBurgerMenuPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_mobile_burger_menu)

val mobileProfilePainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_profile_person)

val arrowDownIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_arrow_down)

val arrowUpIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_arrow_down)

/**
 * Reads svg_relocation and, like the rest, resolves it through painterResource each time it is
 * read during composition.
 */
val relocationIconPainter: Painter
    @Composable get() = painterResource(Res.drawable.svg_relocation)
