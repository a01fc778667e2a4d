package kz.torvelia.core.maps

import kz.torvelia.core.GeoCoordinates

/** Точка для карты и маршрутного листа. */
data class MapRoutePoint(
    val title: String,
    val coordinates: GeoCoordinates,
    val address: String = "",
    val status: String = "",
    val routeUrl: String = "",
    val selected: Boolean = false,
    val kind: MapPointKind = MapPointKind.TradePoint,
    val count: Int = 1,
)
