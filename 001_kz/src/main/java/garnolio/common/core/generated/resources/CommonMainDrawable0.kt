/*
 * Holds the module's 44 drawable handles as properties of one internal object. Each handle is
 * created on first read by a matching init_ function and cached for later reads, so reading one
 * never creates the others.
 */
package garnolio.common.core.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * A Kotlin object is itself created on first access. Each property here also has its own lazy
 * step, so touching the object does not build all its handles.
 */
internal object CommonMainDrawable0 {
  /**
   * Each property pairs with an init_ function of the same suffix, so adding a drawable means
   * adding both. The lazy block runs once, so every later read returns the same instance.
   */
  val app_icon_black: DrawableResource by 
      lazy { init_app_icon_black() }

  val app_icon_deep_blue: DrawableResource by 
      lazy { init_app_icon_deep_blue() }

  val app_icon_gold: DrawableResource by 
      lazy { init_app_icon_gold() }

  val app_icon_gradient: DrawableResource by 
      lazy { init_app_icon_gradient() }

  val app_icon_green: DrawableResource by 
      lazy { init_app_icon_green() }

  /**
   * The eight app_icon_ variants are listed alphabetically by suffix. The groups that follow keep
   * the same alphabetical order.
   */
  val app_icon_light: DrawableResource by 
      lazy { init_app_icon_light() }

  val app_icon_primary: DrawableResource by 
      lazy { init_app_icon_primary() }

  val app_icon_purple: DrawableResource by 
      lazy { init_app_icon_purple() }

  val garnolio_logo: DrawableResource by 
      lazy { init_garnolio_logo() }

  /**
   * Avatars are numbered 1 to 6 with no 0, so a zero-based position needs one added; for example,
   * position 2 maps to profile_avatar_3.
   */
  val profile_avatar_1: DrawableResource by 
      lazy { init_profile_avatar_1() }

  val profile_avatar_2: DrawableResource by 
      lazy { init_profile_avatar_2() }

  val profile_avatar_3: DrawableResource by 
      lazy { init_profile_avatar_3() }

  val profile_avatar_4: DrawableResource by 
      lazy { init_profile_avatar_4() }

  val profile_avatar_5: DrawableResource by 
      lazy { init_profile_avatar_5() }

  val profile_avatar_6: DrawableResource by 
      lazy { init_profile_avatar_6() }

  /**
   * The 29 svg_ entries from here to the end follow the same lazy pattern and stay in alphabetical
   * order, so new ones can be placed by name.
   */
  val svg_arrow_back: DrawableResource by 
      lazy { init_svg_arrow_back() }

  val svg_arrow_down: DrawableResource by 
      lazy { init_svg_arrow_down() }

  val svg_back_btn: DrawableResource by 
      lazy { init_svg_back_btn() }

  val svg_close: DrawableResource by 
      lazy { init_svg_close() }

  val svg_close_full_screen: DrawableResource by 
      lazy { init_svg_close_full_screen() }

  val svg_counterparties: DrawableResource by 
      lazy { init_svg_counterparties() }

  val svg_dashboard: DrawableResource by 
      lazy { init_svg_dashboard() }

  val svg_employees: DrawableResource by 
      lazy { init_svg_employees() }

  val svg_filter: DrawableResource by 
      lazy { init_svg_filter() }

  val svg_filter_second: DrawableResource by 
      lazy { init_svg_filter_second() }

  val svg_full_screen: DrawableResource by 
      lazy { init_svg_full_screen() }

  val svg_github: DrawableResource by 
      lazy { init_svg_github() }

  val svg_global_language: DrawableResource by 
      lazy { init_svg_global_language() }

  val svg_goods_movements: DrawableResource by 
      lazy { init_svg_goods_movements() }

  val svg_inventory: DrawableResource by 
      lazy { init_svg_inventory() }

  val svg_menu_more: DrawableResource by 
      lazy { init_svg_menu_more() }

  val svg_mobile_burger_menu: DrawableResource by 
      lazy { init_svg_mobile_burger_menu() }

  val svg_more_btn: DrawableResource by 
      lazy { init_svg_more_btn() }

  val svg_notification: DrawableResource by 
      lazy { init_svg_notification() }

  /**
   * The onboarding drawables are numbered 1 to 3 with no 0, like the avatars.
   */
  val svg_onboarding_1: DrawableResource by 
      lazy { init_svg_onboarding_1() }

  val svg_onboarding_2: DrawableResource by 
      lazy { init_svg_onboarding_2() }

  val svg_onboarding_3: DrawableResource by 
      lazy { init_svg_onboarding_3() }

  val svg_orders: DrawableResource by 
      lazy { init_svg_orders() }

  val svg_plus: DrawableResource by 
      lazy { init_svg_plus() }

  val svg_profile_person: DrawableResource by 
      lazy { init_svg_profile_person() }

  val svg_promotions: DrawableResource by 
      lazy { init_svg_promotions() }

  val svg_relocation: DrawableResource by 
      lazy { init_svg_relocation() }

  val svg_selected: DrawableResource by 
      lazy { init_svg_selected() }

  /**
   * This is the last entry; the object holds no other state or methods.
   */
  val svg_show_scope: DrawableResource by 
      lazy { init_svg_show_scope() }
}
