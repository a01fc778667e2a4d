/*
 * Registers the module's drawable images, each backed by a single file, so they can be found
 * either by a typed property or by a string name. Each image has four parts. A private init_
 * function builds a DrawableResource from an id and a file path. A lazily initialized field in
 * CommonMainDrawable0 calls that function once. A public extension property on Res.drawable
 * returns that field. _collectCommonMainDrawable0Resources copies every field into a map supplied
 * by the caller, keyed by the bare name, and this forces every field to be built. When an image is
 * added or renamed, the map key, field, init function, extension property, id string and file name
 * must all stay in step.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package garnolio.common.core.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Marking the function with InternalResourceApi makes every caller opt in as well. The file-level
 * OptIn above only lets this file use the library's internal constructors, and it does not pass
 * that requirement on to callers.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
      // Keys are the bare names without the drawable: prefix that the resource ids carry, so
      // "app_icon_black" maps to the resource whose id is "drawable:app_icon_black". Reading each
      // field here runs its lazy initializer, so after one call every entry in this file has been
      // built. MutableMap.put replaces any earlier value under the same key, so if another writer
      // uses the same name, the later put wins.
      map.put("app_icon_black", CommonMainDrawable0.app_icon_black)
      map.put("app_icon_deep_blue", CommonMainDrawable0.app_icon_deep_blue)
      map.put("app_icon_gold", CommonMainDrawable0.app_icon_gold)
      map.put("app_icon_gradient", CommonMainDrawable0.app_icon_gradient)
      map.put("app_icon_green", CommonMainDrawable0.app_icon_green)
      map.put("app_icon_light", CommonMainDrawable0.app_icon_light)
      map.put("app_icon_primary", CommonMainDrawable0.app_icon_primary)
      map.put("app_icon_purple", CommonMainDrawable0.app_icon_purple)
      // Entries are inserted in alphabetical order of name. Lookup by key does not depend on that
      // order, but keeping it makes a missing or extra entry easy to spot against the field list
      // below.
      map.put("garnolio_logo", CommonMainDrawable0.garnolio_logo)
      map.put("profile_avatar_1", CommonMainDrawable0.profile_avatar_1)
      map.put("profile_avatar_2", CommonMainDrawable0.profile_avatar_2)
      map.put("profile_avatar_3", CommonMainDrawable0.profile_avatar_3)
      map.put("profile_avatar_4", CommonMainDrawable0.profile_avatar_4)
      map.put("profile_avatar_5", CommonMainDrawable0.profile_avatar_5)
      map.put("profile_avatar_6", CommonMainDrawable0.profile_avatar_6)
      // From here on every name carries the svg_ prefix and resolves to an .svg file. The prefix
      // is part of both the key and the file name, so callers must use it in full.
      map.put("svg_arrow_back", CommonMainDrawable0.svg_arrow_back)
      map.put("svg_arrow_down", CommonMainDrawable0.svg_arrow_down)
      map.put("svg_back_btn", CommonMainDrawable0.svg_back_btn)
      map.put("svg_close", CommonMainDrawable0.svg_close)
      map.put("svg_close_full_screen", CommonMainDrawable0.svg_close_full_screen)
      map.put("svg_counterparties", CommonMainDrawable0.svg_counterparties)
      map.put("svg_dashboard", CommonMainDrawable0.svg_dashboard)
      map.put("svg_employees", CommonMainDrawable0.svg_employees)
      map.put("svg_filter", CommonMainDrawable0.svg_filter)
      map.put("svg_filter_second", CommonMainDrawable0.svg_filter_second)
      map.put("svg_full_screen", CommonMainDrawable0.svg_full_screen)
      map.put("svg_github", CommonMainDrawable0.svg_github)
      map.put("svg_global_language", CommonMainDrawable0.svg_global_language)
      map.put("svg_goods_movements", CommonMainDrawable0.svg_goods_movements)
      map.put("svg_inventory", CommonMainDrawable0.svg_inventory)
      map.put("svg_menu_more", CommonMainDrawable0.svg_menu_more)
      map.put("svg_mobile_burger_menu", CommonMainDrawable0.svg_mobile_burger_menu)
      map.put("svg_more_btn", CommonMainDrawable0.svg_more_btn)
      map.put("svg_notification", CommonMainDrawable0.svg_notification)
      // The three onboarding entries differ only by their numeric suffix. The suffix must match
      // across the key, the field and the file name; for example, "svg_onboarding_2" reaches
      // svg_onboarding_2.svg.
      map.put("svg_onboarding_1", CommonMainDrawable0.svg_onboarding_1)
      map.put("svg_onboarding_2", CommonMainDrawable0.svg_onboarding_2)
      map.put("svg_onboarding_3", CommonMainDrawable0.svg_onboarding_3)
      map.put("svg_orders", CommonMainDrawable0.svg_orders)
      map.put("svg_plus", CommonMainDrawable0.svg_plus)
      map.put("svg_profile_person", CommonMainDrawable0.svg_profile_person)
      map.put("svg_promotions", CommonMainDrawable0.svg_promotions)
      map.put("svg_relocation", CommonMainDrawable0.svg_relocation)
      map.put("svg_selected", CommonMainDrawable0.svg_selected)
      // This is the last name registered. An image added to the object below but not listed here
      // can still be reached through its Res.drawable property, but not through the string map.
      map.put("svg_show_scope", CommonMainDrawable0.svg_show_scope)
}

/**
 * Holds one cached DrawableResource per image. Each field uses a lazy delegate, so its resource
 * object is built only on first read, and the same instance is returned afterwards. With the
 * default lazy mode that first build is synchronized, so concurrent first reads still see one
 * instance.
 */
internal object CommonMainDrawable0 {
  /**
   * The delegate calls init_app_icon_black only once. The object it caches holds an id and a file
   * path, not decoded pixels, so this field stores a small descriptor rather than the image
   * itself.
   */
  public val app_icon_black: DrawableResource by 
      lazy { init_app_icon_black() }

  public val app_icon_deep_blue: DrawableResource by 
      lazy { init_app_icon_deep_blue() }

  public val app_icon_gold: DrawableResource by 
      lazy { init_app_icon_gold() }

  public val app_icon_gradient: DrawableResource by 
      lazy { init_app_icon_gradient() }

  public val app_icon_green: DrawableResource by 
      lazy { init_app_icon_green() }

  public val app_icon_light: DrawableResource by 
      lazy { init_app_icon_light() }

  public val app_icon_primary: DrawableResource by 
      lazy { init_app_icon_primary() }

  public val app_icon_purple: DrawableResource by 
      lazy { init_app_icon_purple() }

  public val garnolio_logo: DrawableResource by 
      lazy { init_garnolio_logo() }

  /**
   * The six avatars are separate properties, not an indexed list. Code that picks an avatar by
   * number has to map the number onto one of these names itself, or build the key string for the
   * collected map; for example, 3 becomes "profile_avatar_3".
   */
  public val profile_avatar_1: DrawableResource by 
      lazy { init_profile_avatar_1() }

  public val profile_avatar_2: DrawableResource by 
      lazy { init_profile_avatar_2() }

  public val profile_avatar_3: DrawableResource by 
      lazy { init_profile_avatar_3() }

  public val profile_avatar_4: DrawableResource by 
      lazy { init_profile_avatar_4() }

  public val profile_avatar_5: DrawableResource by 
      lazy { init_profile_avatar_5() }

  public val profile_avatar_6: DrawableResource by 
      lazy { init_profile_avatar_6() }

  /**
   * The svg_ fields follow the same lazy pattern. None of them reads another, so they can be
   * accessed in any order.
   */
  public val svg_arrow_back: DrawableResource by 
      lazy { init_svg_arrow_back() }

  public val svg_arrow_down: DrawableResource by 
      lazy { init_svg_arrow_down() }

  public val svg_back_btn: DrawableResource by 
      lazy { init_svg_back_btn() }

  public val svg_close: DrawableResource by 
      lazy { init_svg_close() }

  public val svg_close_full_screen: DrawableResource by 
      lazy { init_svg_close_full_screen() }

  public val svg_counterparties: DrawableResource by 
      lazy { init_svg_counterparties() }

  public val svg_dashboard: DrawableResource by 
      lazy { init_svg_dashboard() }

  public val svg_employees: DrawableResource by 
      lazy { init_svg_employees() }

  public val svg_filter: DrawableResource by 
      lazy { init_svg_filter() }

  public val svg_filter_second: DrawableResource by 
      lazy { init_svg_filter_second() }

  public val svg_full_screen: DrawableResource by 
      lazy { init_svg_full_screen() }

  public val svg_github: DrawableResource by 
      lazy { init_svg_github() }

  public val svg_global_language: DrawableResource by 
      lazy { init_svg_global_language() }

  public val svg_goods_movements: DrawableResource by 
      lazy { init_svg_goods_movements() }

  public val svg_inventory: DrawableResource by 
      lazy { init_svg_inventory() }

  public val svg_menu_more: DrawableResource by 
      lazy { init_svg_menu_more() }

  public val svg_mobile_burger_menu: DrawableResource by 
      lazy { init_svg_mobile_burger_menu() }

  public val svg_more_btn: DrawableResource by 
      lazy { init_svg_more_btn() }

  public val svg_notification: DrawableResource by 
      lazy { init_svg_notification() }

  public val svg_onboarding_1: DrawableResource by 
      lazy { init_svg_onboarding_1() }

  public val svg_onboarding_2: DrawableResource by 
      lazy { init_svg_onboarding_2() }

  public val svg_onboarding_3: DrawableResource by 
      lazy { init_svg_onboarding_3() }

  public val svg_orders: DrawableResource by 
      lazy { init_svg_orders() }

  public val svg_plus: DrawableResource by 
      lazy { init_svg_plus() }

  public val svg_profile_person: DrawableResource by 
      lazy { init_svg_profile_person() }

  public val svg_promotions: DrawableResource by 
      lazy { init_svg_promotions() }

  public val svg_relocation: DrawableResource by 
      lazy { init_svg_relocation() }

  public val svg_selected: DrawableResource by 
      lazy { init_svg_selected() }

  /**
   * This is the last field. Every field here needs a matching init_ function below, or the object
   * does not compile.
   */
  public val svg_show_scope: DrawableResource by 
      lazy { init_svg_show_scope() }
}

/**
 * Builds the descriptor for one image. The id "drawable:app_icon_black" names it, and a set
 * holding a single ResourceItem lists its only file variant. The empty qualifier set means that
 * variant applies regardless of locale, theme or density, so the same .webp file is chosen in
 * every configuration. The two -1 values are passed as the offset and size, so no byte range
 * within the file is given.
 */
private fun init_app_icon_black(): DrawableResource =
    DrawableResource(
  "drawable:app_icon_black",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/app_icon_black.webp", -1, -1),
    )
)

/**
 * This is the typed access point for callers. Reading Res.drawable.app_icon_black returns the
 * cached field, so it yields the same DrawableResource instance that the string map stores under
 * "app_icon_black".
 */
public val Res.drawable.app_icon_black: DrawableResource
  get() = CommonMainDrawable0.app_icon_black

/**
 * Has the same shape as the black icon; only the id suffix and the file name change. Both must
 * match the field name, or the map key, the id and the path drift apart.
 */
private fun init_app_icon_deep_blue(): DrawableResource =
    DrawableResource(
  "drawable:app_icon_deep_blue",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/app_icon_deep_blue.webp", -1, -1),
    )
)

/**
 * Like every accessor here, this is a getter with no backing field. It cannot be assigned and
 * always reads CommonMainDrawable0.
 */
public val Res.drawable.app_icon_deep_blue: DrawableResource
  get() = CommonMainDrawable0.app_icon_deep_blue

private fun init_app_icon_gold(): DrawableResource =
    DrawableResource(
  "drawable:app_icon_gold",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/app_icon_gold.webp", -1, -1),
    )
)

public val Res.drawable.app_icon_gold: DrawableResource
  get() = CommonMainDrawable0.app_icon_gold

private fun init_app_icon_gradient(): DrawableResource =
    DrawableResource(
  "drawable:app_icon_gradient",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/app_icon_gradient.webp", -1, -1),
    )
)

public val Res.drawable.app_icon_gradient: DrawableResource
  get() = CommonMainDrawable0.app_icon_gradient

private fun init_app_icon_green(): DrawableResource =
    DrawableResource(
  "drawable:app_icon_green",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/app_icon_green.webp", -1, -1),
    )
)

public val Res.drawable.app_icon_green: DrawableResource
  get() = CommonMainDrawable0.app_icon_green

private fun init_app_icon_light(): DrawableResource =
    DrawableResource(
  "drawable:app_icon_light",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/app_icon_light.webp", -1, -1),
    )
)

public val Res.drawable.app_icon_light: DrawableResource
  get() = CommonMainDrawable0.app_icon_light

private fun init_app_icon_primary(): DrawableResource =
    DrawableResource(
  "drawable:app_icon_primary",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/app_icon_primary.webp", -1, -1),
    )
)

public val Res.drawable.app_icon_primary: DrawableResource
  get() = CommonMainDrawable0.app_icon_primary

private fun init_app_icon_purple(): DrawableResource =
    DrawableResource(
  "drawable:app_icon_purple",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/app_icon_purple.webp", -1, -1),
    )
)

public val Res.drawable.app_icon_purple: DrawableResource
  get() = CommonMainDrawable0.app_icon_purple

/**
 * The logo points at a .png, unlike the .webp app icons above. The extension in the path has to
 * match the file actually present under the drawable folder.
 */
private fun init_garnolio_logo(): DrawableResource =
    DrawableResource(
  "drawable:garnolio_logo",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/garnolio_logo.png", -1, -1),
    )
)

/**
 * Returns the same lazily built instance that the map stores under "garnolio_logo".
 */
public val Res.drawable.garnolio_logo: DrawableResource
  get() = CommonMainDrawable0.garnolio_logo

/**
 * The avatar descriptors also point at .png files and carry no qualifiers, so one image per avatar
 * number serves every configuration.
 */
private fun init_profile_avatar_1(): DrawableResource =
    DrawableResource(
  "drawable:profile_avatar_1",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/profile_avatar_1.png", -1, -1),
    )
)

public val Res.drawable.profile_avatar_1: DrawableResource
  get() = CommonMainDrawable0.profile_avatar_1

private fun init_profile_avatar_2(): DrawableResource =
    DrawableResource(
  "drawable:profile_avatar_2",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/profile_avatar_2.png", -1, -1),
    )
)

public val Res.drawable.profile_avatar_2: DrawableResource
  get() = CommonMainDrawable0.profile_avatar_2

private fun init_profile_avatar_3(): DrawableResource =
    DrawableResource(
  "drawable:profile_avatar_3",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/profile_avatar_3.png", -1, -1),
    )
)

public val Res.drawable.profile_avatar_3: DrawableResource
  get() = CommonMainDrawable0.profile_avatar_3

private fun init_profile_avatar_4(): DrawableResource =
    DrawableResource(
  "drawable:profile_avatar_4",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/profile_avatar_4.png", -1, -1),
    )
)

public val Res.drawable.profile_avatar_4: DrawableResource
  get() = CommonMainDrawable0.profile_avatar_4

private fun init_profile_avatar_5(): DrawableResource =
    DrawableResource(
  "drawable:profile_avatar_5",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/profile_avatar_5.png", -1, -1),
    )
)

public val Res.drawable.profile_avatar_5: DrawableResource
  get() = CommonMainDrawable0.profile_avatar_5

private fun init_profile_avatar_6(): DrawableResource =
    DrawableResource(
  "drawable:profile_avatar_6",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/profile_avatar_6.png", -1, -1),
    )
)

public val Res.drawable.profile_avatar_6: DrawableResource
  get() = CommonMainDrawable0.profile_avatar_6

/**
 * SVG entries differ from the raster ones only in their file extension. The descriptor holds no
 * separate format field, only a path ending in .svg.
 */
private fun init_svg_arrow_back(): DrawableResource =
    DrawableResource(
  "drawable:svg_arrow_back",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_arrow_back.svg", -1, -1),
    )
)

/**
 * svg_arrow_back and svg_back_btn are separate resources with separate files; neither is an alias
 * of the other.
 */
public val Res.drawable.svg_arrow_back: DrawableResource
  get() = CommonMainDrawable0.svg_arrow_back

private fun init_svg_arrow_down(): DrawableResource =
    DrawableResource(
  "drawable:svg_arrow_down",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_arrow_down.svg", -1, -1),
    )
)

public val Res.drawable.svg_arrow_down: DrawableResource
  get() = CommonMainDrawable0.svg_arrow_down

private fun init_svg_back_btn(): DrawableResource =
    DrawableResource(
  "drawable:svg_back_btn",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_back_btn.svg", -1, -1),
    )
)

public val Res.drawable.svg_back_btn: DrawableResource
  get() = CommonMainDrawable0.svg_back_btn

private fun init_svg_close(): DrawableResource =
    DrawableResource(
  "drawable:svg_close",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_close.svg", -1, -1),
    )
)

public val Res.drawable.svg_close: DrawableResource
  get() = CommonMainDrawable0.svg_close

/**
 * svg_close and svg_close_full_screen are distinct keys that share a prefix, so a lookup by
 * partial name would match both; reads from the map must use the exact name.
 */
private fun init_svg_close_full_screen(): DrawableResource =
    DrawableResource(
  "drawable:svg_close_full_screen",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_close_full_screen.svg", -1, -1),
    )
)

public val Res.drawable.svg_close_full_screen: DrawableResource
  get() = CommonMainDrawable0.svg_close_full_screen

private fun init_svg_counterparties(): DrawableResource =
    DrawableResource(
  "drawable:svg_counterparties",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_counterparties.svg", -1, -1),
    )
)

public val Res.drawable.svg_counterparties: DrawableResource
  get() = CommonMainDrawable0.svg_counterparties

private fun init_svg_dashboard(): DrawableResource =
    DrawableResource(
  "drawable:svg_dashboard",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_dashboard.svg", -1, -1),
    )
)

public val Res.drawable.svg_dashboard: DrawableResource
  get() = CommonMainDrawable0.svg_dashboard

private fun init_svg_employees(): DrawableResource =
    DrawableResource(
  "drawable:svg_employees",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_employees.svg", -1, -1),
    )
)

public val Res.drawable.svg_employees: DrawableResource
  get() = CommonMainDrawable0.svg_employees

private fun init_svg_filter(): DrawableResource =
    DrawableResource(
  "drawable:svg_filter",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_filter.svg", -1, -1),
    )
)

public val Res.drawable.svg_filter: DrawableResource
  get() = CommonMainDrawable0.svg_filter

private fun init_svg_filter_second(): DrawableResource =
    DrawableResource(
  "drawable:svg_filter_second",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_filter_second.svg", -1, -1),
    )
)

public val Res.drawable.svg_filter_second: DrawableResource
  get() = CommonMainDrawable0.svg_filter_second

private fun init_svg_full_screen(): DrawableResource =
    DrawableResource(
  "drawable:svg_full_screen",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_full_screen.svg", -1, -1),
    )
)

public val Res.drawable.svg_full_screen: DrawableResource
  get() = CommonMainDrawable0.svg_full_screen

/**
 * The path segment after composeResources is the package name with its dots kept, not a nested
 * directory tree. Every path here therefore shares the prefix
 * "composeResources/garnolio.common.core.generated.resources/drawable/".
 */
private fun init_svg_github(): DrawableResource =
    DrawableResource(
  "drawable:svg_github",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_github.svg", -1, -1),
    )
)

public val Res.drawable.svg_github: DrawableResource
  get() = CommonMainDrawable0.svg_github

private fun init_svg_global_language(): DrawableResource =
    DrawableResource(
  "drawable:svg_global_language",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_global_language.svg", -1, -1),
    )
)

public val Res.drawable.svg_global_language: DrawableResource
  get() = CommonMainDrawable0.svg_global_language

private fun init_svg_goods_movements(): DrawableResource =
    DrawableResource(
  "drawable:svg_goods_movements",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_goods_movements.svg", -1, -1),
    )
)

public val Res.drawable.svg_goods_movements: DrawableResource
  get() = CommonMainDrawable0.svg_goods_movements

private fun init_svg_inventory(): DrawableResource =
    DrawableResource(
  "drawable:svg_inventory",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_inventory.svg", -1, -1),
    )
)

public val Res.drawable.svg_inventory: DrawableResource
  get() = CommonMainDrawable0.svg_inventory

private fun init_svg_menu_more(): DrawableResource =
    DrawableResource(
  "drawable:svg_menu_more",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_menu_more.svg", -1, -1),
    )
)

public val Res.drawable.svg_menu_more: DrawableResource
  get() = CommonMainDrawable0.svg_menu_more

private fun init_svg_mobile_burger_menu(): DrawableResource =
    DrawableResource(
  "drawable:svg_mobile_burger_menu",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_mobile_burger_menu.svg", -1, -1),
    )
)

public val Res.drawable.svg_mobile_burger_menu: DrawableResource
  get() = CommonMainDrawable0.svg_mobile_burger_menu

private fun init_svg_more_btn(): DrawableResource =
    DrawableResource(
  "drawable:svg_more_btn",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_more_btn.svg", -1, -1),
    )
)

public val Res.drawable.svg_more_btn: DrawableResource
  get() = CommonMainDrawable0.svg_more_btn

private fun init_svg_notification(): DrawableResource =
    DrawableResource(
  "drawable:svg_notification",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_notification.svg", -1, -1),
    )
)

public val Res.drawable.svg_notification: DrawableResource
  get() = CommonMainDrawable0.svg_notification

/**
 * The onboarding images are three independent descriptors. Nothing here ties them into a sequence
 * beyond their numeric suffixes.
 */
private fun init_svg_onboarding_1(): DrawableResource =
    DrawableResource(
  "drawable:svg_onboarding_1",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_onboarding_1.svg", -1, -1),
    )
)

public val Res.drawable.svg_onboarding_1: DrawableResource
  get() = CommonMainDrawable0.svg_onboarding_1

private fun init_svg_onboarding_2(): DrawableResource =
    DrawableResource(
  "drawable:svg_onboarding_2",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_onboarding_2.svg", -1, -1),
    )
)

public val Res.drawable.svg_onboarding_2: DrawableResource
  get() = CommonMainDrawable0.svg_onboarding_2

private fun init_svg_onboarding_3(): DrawableResource =
    DrawableResource(
  "drawable:svg_onboarding_3",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_onboarding_3.svg", -1, -1),
    )
)

public val Res.drawable.svg_onboarding_3: DrawableResource
  get() = CommonMainDrawable0.svg_onboarding_3

private fun init_svg_orders(): DrawableResource =
    DrawableResource(
  "drawable:svg_orders",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_orders.svg", -1, -1),
    )
)

public val Res.drawable.svg_orders: DrawableResource
  get() = CommonMainDrawable0.svg_orders

private fun init_svg_plus(): DrawableResource =
    DrawableResource(
  "drawable:svg_plus",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_plus.svg", -1, -1),
    )
)

public val Res.drawable.svg_plus: DrawableResource
  get() = CommonMainDrawable0.svg_plus

private fun init_svg_profile_person(): DrawableResource =
    DrawableResource(
  "drawable:svg_profile_person",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_profile_person.svg", -1, -1),
    )
)

public val Res.drawable.svg_profile_person: DrawableResource
  get() = CommonMainDrawable0.svg_profile_person

private fun init_svg_promotions(): DrawableResource =
    DrawableResource(
  "drawable:svg_promotions",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_promotions.svg", -1, -1),
    )
)

public val Res.drawable.svg_promotions: DrawableResource
  get() = CommonMainDrawable0.svg_promotions

private fun init_svg_relocation(): DrawableResource =
    DrawableResource(
  "drawable:svg_relocation",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_relocation.svg", -1, -1),
    )
)

public val Res.drawable.svg_relocation: DrawableResource
  get() = CommonMainDrawable0.svg_relocation

private fun init_svg_selected(): DrawableResource =
    DrawableResource(
  "drawable:svg_selected",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_selected.svg", -1, -1),
    )
)

public val Res.drawable.svg_selected: DrawableResource
  get() = CommonMainDrawable0.svg_selected

/**
 * This is the last descriptor: id "drawable:svg_show_scope", one unqualified item, and the file
 * svg_show_scope.svg.
 */
private fun init_svg_show_scope(): DrawableResource =
    DrawableResource(
  "drawable:svg_show_scope",
    setOf(
      ResourceItem(setOf(),
    "composeResources/garnolio.common.core.generated.resources/drawable/svg_show_scope.svg", -1, -1),
    )
)

/**
 * This is the final typed accessor. Like the others, it does no work beyond reading the lazy
 * field, so whichever first read comes first, from here or from the map, pays the construction
 * cost.
 */
public val Res.drawable.svg_show_scope: DrawableResource
  get() = CommonMainDrawable0.svg_show_scope
