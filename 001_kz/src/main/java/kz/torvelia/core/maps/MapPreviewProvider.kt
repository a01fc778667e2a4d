/*
 * Lists map preview providers, each with the title shown for it.
 */
package kz.torvelia.core.maps

enum class MapPreviewProvider(val title: String) {
    AppleMaps("iMaps"),
    GoogleMaps("Google"),
    OpenStreetMap("OpenStreetMap"),
}
