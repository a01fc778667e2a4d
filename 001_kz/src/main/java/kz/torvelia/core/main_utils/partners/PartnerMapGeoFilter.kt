/*
 * Three choices for filtering partners on a map by whether they have coordinates.
 */
package kz.torvelia.core.main_utils.partners

enum class PartnerMapGeoFilter {
    All,
    WithCoordinates,
    WithoutCoordinates,
}
