/*
 * Wraps a theme identifier string, and two ids are equal when their values match.
 */
package kz.torvelia.core.theme

data class BrandThemeId(val value: String) {
    companion object {
        val classic = BrandThemeId("classic")
    }
}
