/*
 * Thins out map markers by merging unselected trade points that round to the same coordinate cell
 * into cluster markers at their average position, then trims the result to a render limit. The
 * grid gets coarser as the input grows, and selected points and employees are never merged.
 * Helpers number trade points, drop duplicate trade coordinates and pick a default provider.
 */
package kz.torvelia.core.maps

import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kotlin.math.roundToInt

fun clusterMapRoutePoints(
    points: List<MapRoutePoint>,
    precision: Int = 3,
    minimumClusterSize: Int = 4,
    maxRenderedPoints: Int = 180,
): List<MapRoutePoint> {
    if (points.size < minimumClusterSize) return points
    // Чем больше точек, тем грубее сетка кластеров.
    val effectivePrecision = when {
        // With the default limit of 180 and precision 3, inputs of 721 or more points use
        // precision 1, and inputs of 361 to 720 points use precision 2.
        points.size > maxRenderedPoints * 4 -> (precision - 2).coerceAtLeast(1)
        points.size > maxRenderedPoints * 2 -> (precision - 1).coerceAtLeast(1)
        else -> precision
    }
    // Above the render limit, two points in one cell are enough to form a cluster.
    val effectiveMinimumClusterSize =
        if (points.size > maxRenderedPoints) 2 else minimumClusterSize

    val groups = points
        .filter { it.kind == MapPointKind.TradePoint && !it.selected }
        .groupBy { it.clusterKey(effectivePrecision) }
    val clusterKeys = groups
        .filterValues { it.size >= effectiveMinimumClusterSize }
        .keys
    if (clusterKeys.isEmpty()) return points

    val usedClusterKeys = mutableSetOf<String>()
    // The first member of each cluster is replaced in place by the cluster marker, and later
    // members map to null and are dropped.
    return points.mapNotNull { point ->
        if (point.kind != MapPointKind.TradePoint || point.selected) return@mapNotNull point
        val key = point.clusterKey(effectivePrecision)
        if (key !in clusterKeys) return@mapNotNull point
        if (!usedClusterKeys.add(key)) return@mapNotNull null
        val cluster = groups.getValue(key)
        // A member whose count is zero or below still adds one, so three plain points give a count
        // of 3.
        val clusterCount = cluster.sumOf { it.count.coerceAtLeast(1) }
        MapRoutePoint(
            title = "$clusterCount ${OptioStrings.t(OptioStringKey.MapTradePoints)}",
            coordinates = GeoCoordinates(
                latitude = cluster.map { it.coordinates.latitude }.average(),
                longitude = cluster.map { it.coordinates.longitude }.average(),
            ),
            address = cluster.firstOrNull()?.address.orEmpty(),
            status = OptioStrings.t(OptioStringKey.MapCluster),
            kind = MapPointKind.Cluster,
            count = clusterCount,
        )
    }.compactMapClusters(maxRenderedPoints)
}

private fun List<MapRoutePoint>.compactMapClusters(maxRenderedPoints: Int): List<MapRoutePoint> {
    // If the list is still too long, this keeps selected and employee markers, then the largest
    // clusters within the remaining budget. Single trade points fill whatever budget is left after
    // that.
    if (size <= maxRenderedPoints) return this
    val protectedPoints = filter { it.selected || it.kind == MapPointKind.Employee }
    val clusters = filter { it.kind == MapPointKind.Cluster }
        .sortedByDescending { it.count }
    val singlePoints = filter { it.kind == MapPointKind.TradePoint && !it.selected }
    val clusterBudget = (maxRenderedPoints - protectedPoints.size).coerceAtLeast(0)
    val compacted = when {
        clusterBudget <= 0 -> protectedPoints.take(maxRenderedPoints)
        else -> (protectedPoints + clusters.take(clusterBudget)).let { kept ->
            kept + singlePoints.take(maxRenderedPoints - kept.size)
        }
    }
    return if (compacted.isEmpty()) singlePoints.take(maxRenderedPoints) else compacted
}

private fun MapRoutePoint.clusterKey(precision: Int): String =
    "${coordinates.latitude.roundForCluster(precision)}:${coordinates.longitude.roundForCluster(precision)}"

private fun Double.roundForCluster(precision: Int): Double {
    // The scale is ten raised to the clamped precision, so 43.2567 at precision 2 becomes
    // round(4325.67) = 4326, which gives 43.26.
    val scale = when (precision.coerceIn(0, 5)) {
        0 -> 1.0
        1 -> 10.0
        2 -> 100.0
        3 -> 1000.0
        4 -> 10000.0
        else -> 100000.0
    }
    return (this * scale).roundToInt() / scale
}

/**
 * Counts trade points up to and including index, with a minimum of 1.
 */
fun List<MapRoutePoint>.tradePointOrdinalAt(index: Int): Int =
    take(index + 1).count { it.kind == MapPointKind.TradePoint }.coerceAtLeast(1)

fun List<MapRoutePoint>.tradeRoutePoints(): List<MapRoutePoint> =
    filter { it.kind == MapPointKind.TradePoint }
        .distinctBy { "${it.coordinates.latitude},${it.coordinates.longitude}" }

/**
 * Prefers Google, then the first listed provider, and falls back to Google when the list is empty.
 */
fun defaultMapPreviewProvider(providers: List<MapPreviewProvider>): MapPreviewProvider =
    providers.firstOrNull { it == MapPreviewProvider.GoogleMaps } ?: providers.firstOrNull() ?: MapPreviewProvider.GoogleMaps
