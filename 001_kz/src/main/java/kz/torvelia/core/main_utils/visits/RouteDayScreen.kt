/*
 * Renders one route day as a bordered card: a header with map toggle and refresh, an optional
 * summary, a sync indicator, the active visit panel, filter chips, an optional map, the stop list
 * and details for the selected stop. Local state holds the selected stop, the filter, map
 * visibility and which stop each of three dialogs (start, finish, skip) is open for. Stop actions
 * only set that dialog state. The caller's onStart, onFinish and onSkip run only when a dialog
 * confirms, after its state is cleared.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OperationRouteStopDto
import kz.torvelia.core.operations.OperationVisitTransitionResponse
import kz.torvelia.core.theme.optioColors

@Composable
fun RouteDayScreen(
    routeDay: OperationRouteDayDto,
    isLoading: Boolean,
    currentLocation: GeoCoordinates?,
    locationRequestInFlight: Boolean,
    lastTransition: OperationVisitTransitionResponse?,
    onRefresh: () -> Unit,
    onRequestStartLocation: () -> Unit,
    onStart: (OperationRouteStopDto, String, String) -> Unit,
    onFinish: (OperationRouteStopDto, Boolean, Boolean, String) -> Unit,
    onSkip: (OperationRouteStopDto, String, String) -> Unit,
    modifier: Modifier = Modifier,
    showSummary: Boolean = true,
) {
    val colors = optioColors()
    val stops = routeDay.stops
    val activeVisitId = routeDay.summary.activeVisitId
    // Keyed on stops, so a new stops list resets the selection. It starts at the active visit id,
    // or the first stop's visitId when that id is blank, or null when there are no stops.
    var selectedVisitId by remember(stops) {
        mutableStateOf(activeVisitId.ifBlank { routeDay.stops.firstOrNull()?.visitId })
    }
    // Filter and map toggle use rememberSaveable and survive recreation. The dialog targets below
    // use plain remember, so an open dialog is lost on recreation.
    var selectedFilter by rememberSaveable { mutableStateOf(RouteDayStopFilter.All) }
    var showMap by rememberSaveable { mutableStateOf(false) }
    var startStop by remember { mutableStateOf<OperationRouteStopDto?>(null) }
    var finishStop by remember { mutableStateOf<OperationRouteStopDto?>(null) }
    var skipStop by remember { mutableStateOf<OperationRouteStopDto?>(null) }
    val filters = remember(stops) { routeDay.stops.routeDayAvailableFilters() }
    // Fall back to the "All" filter when the selected one is no longer offered for these stops.
    if (selectedFilter !in filters) {
        selectedFilter = RouteDayStopFilter.All
    }
    val visibleStops = remember(stops, selectedFilter) { routeDay.stops.routeDayFilteredStops(selectedFilter) }
    // Looks in all stops, not visibleStops, so the details panel can show a stop the current
    // filter hides. An unmatched id falls back to the first stop, and the result is null only when
    // the day has no stops.
    val selectedStop = remember(stops, selectedVisitId) {
        routeDay.stops.firstOrNull { it.visitId == selectedVisitId } ?: routeDay.stops.firstOrNull()
    }
    // Prefers the stop named by the summary. If none matches, it takes the first stop whose status
    // routeDayIsActive accepts, so a day with no active visit shows no panel.
    val activeStop = remember(stops, activeVisitId) {
        routeDay.stops.firstOrNull { it.visitId == routeDay.summary.activeVisitId }
            ?: routeDay.stops.firstOrNull { it.status.routeDayIsActive() }
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.border),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            RouteDayHeader(
                routeDay = routeDay,
                isLoading = isLoading,
                showMap = showMap,
                onToggleMap = { showMap = !showMap },
                onRefresh = onRefresh,
            )
            if (showSummary) {
                RouteDaySummary(routeDay)
            }
            RouteSyncIndicator(routeDay, lastTransition)
            if (activeStop != null) {
                // The panel's finish and skip open the same dialogs as the list buttons, so both
                // paths reach the caller through the same confirm code.
                ActiveVisitPanel(
                    stop = activeStop,
                    onFinish = { finishStop = activeStop },
                    onSkip = { skipStop = activeStop },
                )
            }
            RouteDayFilters(
                filters = filters,
                selectedFilter = selectedFilter,
                onSelect = { selectedFilter = it },
            )
            if (showMap) {
                RouteDayMap(routeDay, currentLocation, selectedStop)
            }
            RouteStopList(
                stops = visibleStops,
                selectedVisitId = selectedStop?.visitId,
                onSelect = { selectedVisitId = it.visitId },
                onStart = {
                    onRequestStartLocation()
                    startStop = it
                },
                onFinish = { finishStop = it },
                onSkip = { skipStop = it },
            )
            selectedStop?.let { stop ->
                val selectedGeo = lastTransition?.takeIf { it.visitId == stop.visitId }?.geo
                RouteStopDetails(stop, selectedGeo)
            }
        }
    }

    startStop?.let { stop ->
        val previewGeo = lastTransition?.takeIf { it.visitId == stop.visitId }?.geo
        VisitStartDialog(
            stop = stop,
            currentLocation = currentLocation,
            locationRequestInFlight = locationRequestInFlight,
            startPreviewGeo = previewGeo,
            onDismiss = { startStop = null },
            onConfirm = { reason, comment ->
                startStop = null
                onStart(stop, reason, comment)
            },
        )
    }

    finishStop?.let { stop ->
        VisitFinishDialog(
            stop = stop,
            onDismiss = { finishStop = null },
            onConfirm = { comment ->
                finishStop = null
                onFinish(
                    stop,
                    stop.routeDayChecklistSatisfied(),
                    stop.routeDayPhotoSatisfied(),
                    comment,
                )
            },
        )
    }

    skipStop?.let { stop ->
        VisitSkipDialog(
            stop = stop,
            onDismiss = { skipStop = null },
            onConfirm = { reason, comment ->
                skipStop = null
                onSkip(stop, reason, comment)
            },
        )
    }
}
