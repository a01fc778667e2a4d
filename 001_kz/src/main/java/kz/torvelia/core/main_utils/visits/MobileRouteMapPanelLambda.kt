/*
 * Renders a full-screen map panel for a visit route, stacked top to bottom. At the top is a header
 * with the title, a count of visible versus all points, and a close button. Below it, a map
 * preview fills the remaining height. When a point is selected, an overlay card for that point
 * follows the map. Every input is fixed when the instance is constructed, and the panel changes
 * outside state only by clearing showFullscreenMap or by calling onSelectPoint and onOpenRoute.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.maps.MapPreviewProvider
import kz.torvelia.core.maps.MapRoutePoint
import kz.torvelia.core.maps.PlatformMapPreview
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Holds every value the panel draws as a read-only field, so showing different data means building
 * a new instance. showFullscreenMap is the one mutable holder, and this class only ever writes
 * false to it.
 */
private class MobileRouteMapPanelLambda(
    private val colors: OptioThemeColors,
    private val mapTitle: String,
    private val visibleMapItems: List<OperationCounterpartyDto>,
    private val mapItems: List<OperationCounterpartyDto>,
    private val showFullscreenMap: MutableState<Boolean>,
    private val selectedCoordinates: GeoCoordinates,
    private val dayRouteUrl: String,
    private val pointRouteUrl: String,
    private val mapPreviewProvider: MapPreviewProvider,
    private val visibleMapRoutePoints: List<MapRoutePoint>,
    private val selectedPoint: OperationCounterpartyDto?,
    private val selectedStatus: VisitStatus,
    private val selectedDistance: Double?,
    private val deliveryMode: Boolean,
    private val onSelectPoint: (OperationCounterpartyDto) -> Unit,
    private val onOpenRoute: () -> Unit,
) {
    /**
     * Declaring this as an operator lets an instance be called like a composable lambda, as
     * panel().
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxSize().padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives this column whatever width the close button leaves over. A long
                // title is then cut with an ellipsis instead of pushing the button out of the row.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(
                        mapTitle,
                        color = colors.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // With 3 of 10 items visible, this shows "3 / 10 " followed by the localized
                    // point-count label. Kotlin's lowercase() lowercases that label without
                    // depending on the device locale.
                    Text(
                        "${visibleMapItems.size} / ${mapItems.size} ${OptioStrings.t(OptioStringKey.MapPointCount).lowercase()}",
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                    )
                }
                // This only writes the shared flag. The panel disappears wherever the caller reads
                // that flag.
                OutlinedButton(
                    onClick = { showFullscreenMap.value = false },
                    shape = RoundedCornerShape(12.dp),
                ) { Text(OptioStrings.t(OptioStringKey.MapClose), maxLines = 1) }
            }

            // In the outer column, the weight gives the map all the height not taken by the header
            // and the optional card. When a point is selected, the map shrinks to make room for
            // the card.
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                // Markers are drawn from visibleMapRoutePoints, but taps are matched against
                // visibleMapItems. A tapped marker with no matching item is ignored by the ?.let,
                // and onSelectPoint is not called.
                PlatformMapPreview(
                    coordinates = selectedCoordinates,
                    label = mapTitle,
                    // Falls back to the single-point route when there is no day route.
                    url = dayRouteUrl.ifBlank { pointRouteUrl },
                    previewProvider = mapPreviewProvider,
                    routePoints = visibleMapRoutePoints,
                    onRoutePointClick = { routePoint ->
                        visibleMapItems.findByRoutePoint(routePoint)?.let(onSelectPoint)
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // canOpenSelectedRoute depends only on pointRouteUrl. It is false whenever that URL is
            // blank, no matter what Google and TwoGis URLs routeUrl builds for the point.
            selectedPoint?.let { point ->
                MobileMapPointOverlayCard(
                    point = point,
                    status = selectedStatus,
                    distanceKm = selectedDistance,
                    canOpenSelectedRoute = pointRouteUrl.isNotBlank(),
                    navTitle = if (deliveryMode) {
                        // In delivery mode the navigation label points to an address; otherwise it
                        // points to a point.
                        OptioStrings.t(OptioStringKey.MapOpenToAddress)
                    } else {
                        OptioStrings.t(OptioStringKey.MapOpenToPoint)
                    },
                    googleUrl = routeUrl(point, VisitMapProvider.Google),
                    twoGisUrl = routeUrl(point, VisitMapProvider.TwoGis),
                    onOpenRoute = onOpenRoute,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
