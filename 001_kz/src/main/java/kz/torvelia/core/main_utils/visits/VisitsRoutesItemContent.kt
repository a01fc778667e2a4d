/*
 * Builds the route map panel for one lazy list item and links it to state held by the caller.
 * Current values are read from MutableState holders, and the panel's change callbacks write back
 * into those same holders. Because the values are read inside a composable, a later write
 * recomposes the panel with the new provider, filter, order or selection.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.openUrl
import kz.torvelia.core.maps.MapPreviewProvider
import kz.torvelia.core.maps.MapRoutePoint
import kz.torvelia.core.operations.OperationCounterpartyDto

/**
 * Each MutableState field is written back through the panel's callbacks, so the caller must pass
 * holders it keeps across recompositions for choices to stick. The plain lists, sets and flags are
 * only passed through.
 */
private class VisitsRoutesItemContent(
    private val selected: OperationCounterpartyDto?,
    private val routePoints: List<MapRoutePoint>,
    private val mapRoutePoints: List<MapRoutePoint>,
    private val scopedCounterparties: List<OperationCounterpartyDto>,
    private val statuses: SnapshotStateMap<String, VisitStatus>,
    private val overdueVisitCounterpartyIds: Set<String>,
    private val mapPreviewProviders: List<MapPreviewProvider>,
    private val mapPreviewProviderState: MutableState<MapPreviewProvider>,
    private val mobileDayRouteUrl: String,
    private val isDeliveryMode: Boolean,
    private val mapOnly: Boolean,
    private val mapProviderState: MutableState<VisitMapProvider>,
    private val mapFilterState: MutableState<VisitMapFilter>,
    private val routeOrderState: MutableState<VisitRouteOrder>,
    private val selectedIdState: MutableState<String?>,
    private val currentLocationState: MutableState<GeoCoordinates?>,
    private val currentLocationCapturedAtState: MutableState<Long>,
    private val locationUxState: MutableState<VisitLocationUxState>,
) {
    /**
     * Reading each state's value here, not in the constructor, is what subscribes this item to
     * later changes.
     */
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // The selected status falls back to Planned when nothing is selected or the statuses map
        // has no entry for its id. The route link does nothing without a selection. It reads
        // mapProviderState at click time, so it follows the provider chosen last. It opens nothing
        // when routeUrl gives null or a blank string. The day route link opens only a non-blank
        // URL.
        MobileRouteMapPanel(
                modifier = Modifier.fillMaxWidth(),
                selected = selected,
                routePoints = routePoints,
                routeMapPoints = mapRoutePoints,
                scopedCounterparties = scopedCounterparties,
                statuses = statuses,
                selectedStatus = selected?.let { statuses[it.id] } ?: VisitStatus.Planned,
                overdueVisitCounterpartyIds = overdueVisitCounterpartyIds,
                mapProvider = mapProviderState.value,
                mapPreviewProvider = mapPreviewProviderState.value,
                availableMapPreviewProviders = mapPreviewProviders,
                mapFilter = mapFilterState.value,
                routeOrder = routeOrderState.value,
                onMapProviderChange = { mapProviderState.value = it },
                onMapPreviewProviderChange = { mapPreviewProviderState.value = it },
                onMapFilterChange = { mapFilterState.value = it },
                onRouteOrderChange = { routeOrderState.value = it },
                onSelectCounterparty = { selectedIdState.value = it.id },
                onOpenRouteUrl = {
                    val counterparty = selected ?: return@MobileRouteMapPanel
                    routeUrl(counterparty, mapProviderState.value)
                            ?.takeIf(String::isNotBlank)
                            ?.let(::openUrl)
                },
                onOpenDayRouteUrl = {
                    mobileDayRouteUrl
                            .takeIf(String::isNotBlank)
                            ?.let(::openUrl)
                },
                currentLocation = currentLocationState.value,
                currentLocationCapturedAt = currentLocationCapturedAtState.value,
                locationUxState = locationUxState.value,
                isDeliveryMode = isDeliveryMode,
                mapOnly = mapOnly,
        )
    }
}
