/*
 * Desktop map preview. The desktop program has no map tiles, so the preview draws a plain scheme:
 * the selected coordinates and the route points placed by latitude and longitude inside the box
 * (clustered as clusterMapRoutePoints does it), the label with its coordinates under it, and a
 * link that opens the provider's map in the browser. A click on a drawn point reports that point.
 */
package kz.torvelia.core.maps

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.openUrl
import kz.torvelia.core.theme.optioColors

@Composable
fun PlatformMapPreview(
    coordinates: GeoCoordinates?,
    label: String,
    url: String,
    previewProvider: MapPreviewProvider,
    routePoints: List<MapRoutePoint>,
    onRoutePointClick: (MapRoutePoint) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = optioColors()
    val points = clusterMapRoutePoints(
        routePoints.ifEmpty { listOfNotNull(coordinates?.let { MapRoutePoint(label, it, selected = true) }) },
    )
    Column(modifier.background(colors.cardStrong).padding(8.dp)) {
        run {
            Canvas(
                Modifier.fillMaxWidth().weight(1f, fill = true).pointerInput(points) {
                    detectTapGestures { tap ->
                        points.minByOrNull { (mapOffset(points, it.coordinates, size) - tap).getDistance() }
                            ?.takeIf { (mapOffset(points, it.coordinates, size) - tap).getDistance() < 24f }
                            ?.let(onRoutePointClick)
                    }
                },
            ) {
                val box = IntSize(size.width.toInt(), size.height.toInt())
                points.forEach { point ->
                    val color = when {
                        point.selected -> colors.accent
                        point.kind == MapPointKind.Employee -> colors.success
                        else -> colors.textSecondary
                    }
                    drawCircle(color, radius = if (point.kind == MapPointKind.Cluster) 12f else 7f, center = mapOffset(points, point.coordinates, box))
                }
            }
        }
        Text(
            text = listOfNotNull(label.takeIf(String::isNotBlank), coordinates?.let { "%.5f, %.5f".format(it.latitude, it.longitude) }).joinToString(" · "),
            color = colors.textPrimary,
            fontSize = 12.sp,
        )
        if (url.isNotBlank()) {
            TextButton(onClick = { openUrl(url) }) { Text(previewProvider.title, fontSize = 12.sp) }
        }
    }
}

/** Places a coordinate inside the box spanned by all points, with a margin; one point sits in the middle. */
internal fun mapOffset(points: List<MapRoutePoint>, at: GeoCoordinates, size: IntSize): Offset {
    val lats = points.map { it.coordinates.latitude }
    val lons = points.map { it.coordinates.longitude }
    val margin = 16f
    fun place(value: Double, min: Double?, max: Double?, extent: Int, flip: Boolean): Float {
        if (min == null || max == null || max - min < 1e-9) return extent / 2f
        val share = ((value - min) / (max - min)).toFloat()
        return margin + (extent - 2 * margin) * if (flip) 1f - share else share
    }
    return Offset(
        place(at.longitude, lons.minOrNull(), lons.maxOrNull(), size.width, false),
        place(at.latitude, lats.minOrNull(), lats.maxOrNull(), size.height, true),
    )
}
