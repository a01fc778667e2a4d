/*
 * Renders the details panel for the selected counterparty as the content of one lazy-list item.
 * The constructor captures the selection, services and the Compose state holders that the
 * surrounding screen shares. On each composition, `invoke` reads the current status and state
 * values and builds remembered callbacks, most of which delegate to the visit helper functions. It
 * then hands everything to `VisitDetailsPanel`. Those callbacks write back into the shared
 * `MutableState` and `SnapshotStateMap` holders, such as status, message, visit list, routes and
 * location UX. That is how a panel action reaches the rest of the screen and triggers
 * recomposition.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

import kz.torvelia.core.GeoCoordinateReader
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.PlatformPermissionSnapshot
import kz.torvelia.core.access.FieldWorkBlocker
import kz.torvelia.core.maps.MapPreviewProvider
import kz.torvelia.core.maps.MapRoutePoint
import kz.torvelia.core.openUrl
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationEmployeeRouteSummaryDto
import kz.torvelia.core.operations.OperationVisitDto
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * Because it extends a composable `LazyItemScope` function type, an instance can be passed
 * directly as item content. Every mutable value is held by reference as a state holder, so writes
 * from the callbacks are seen by whoever created those holders.
 */
private class VisitDetailsItemContent(
    private val selected: OperationCounterpartyDto?,
    private val selectedVisit: OperationVisitDto?,
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val bootstrapState: State<OperationsBootstrapCacheState>,
    private val mapPreviewProviders: List<MapPreviewProvider>,
    private val mapPreviewProvider: MutableState<MapPreviewProvider>,
    private val mobileDayRouteUrl: String,
    private val permissionSnapshot: PlatformPermissionSnapshot,
    private val geoReader: GeoCoordinateReader,
    private val fieldWorkBlockers: List<FieldWorkBlocker>,
    private val routePoints: List<MapRoutePoint>,
    private val mapRoutePoints: List<MapRoutePoint>,
    private val isDeliveryMode: Boolean,
    private val statuses: androidx.compose.runtime.snapshots.SnapshotStateMap<String, VisitStatus>,
    private val message: androidx.compose.runtime.MutableState<String>,
    private val visits: androidx.compose.runtime.MutableState<List<OperationVisitDto>>,
    private val selectedEmployeeId: androidx.compose.runtime.MutableState<String>,
    private val routes: androidx.compose.runtime.MutableState<List<OperationEmployeeRouteSummaryDto>>,
    private val mapProvider: androidx.compose.runtime.MutableState<VisitMapProvider>,
    private val counterparties: androidx.compose.runtime.MutableState<List<OperationCounterpartyDto>>,
    private val pendingGeoAction: androidx.compose.runtime.MutableState<((GeoCoordinates) -> Unit)?>,
    private val locationRequestInFlight: androidx.compose.runtime.MutableState<Boolean>,
    private val pendingGeoRequestSource: androidx.compose.runtime.MutableState<VisitGeoRequestSource?>,
    private val locationUxState: androidx.compose.runtime.MutableState<VisitLocationUxState>,
    private val currentLocation: androidx.compose.runtime.MutableState<GeoCoordinates?>,
    private val showLocationAccessPrompt: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: androidx.compose.foundation.lazy.LazyItemScope) {
        val modifier = Modifier.fillMaxWidth()
        // The status falls back to `Planned` when nothing is selected or the map has no entry for
        // the id. For example, a selection with id "c1" and no "c1" key renders as `Planned`.
        val status = selected?.let { statuses[it.id] } ?: VisitStatus.Planned
        // Only `selected`, `scope`, `api` and `bootstrapState` are keys. The state holders are not
        // keys, so a remembered handler keeps the holders it was created with until one of these
        // keys changes.
        val onStatusChange = remember(selected, scope, api, bootstrapState) {
            visitStatusChangeHandler(
                selected = selected,
                message = message,
                statuses = statuses,
                scope = scope,
                api = api,
                visits = visits,
                selectedEmployeeId = selectedEmployeeId,
                bootstrapState = bootstrapState,
                routes = routes,
            )
        }
        // With no keys, this lambda is created once for this composition slot. It writes the
        // provider chosen in the panel into the shared holder, which recomposes readers of
        // `mapProvider`.
        val onMapProviderChange = remember {
            { provider: VisitMapProvider -> mapProvider.value = provider }
        }
        val onPreviewProviderChange = remember(mapPreviewProvider) {
            { provider: MapPreviewProvider -> mapPreviewProvider.value = provider }
        }
        // `mapProvider.value` is read when the lambda runs, not when it is remembered. A provider
        // switch therefore applies on the next tap without recreating the callback, which is keyed
        // only on `selected`.
        val onOpenRoute = remember(selected) {
            {
                // A null selection or a blank route URL ends the chain, so nothing is opened.
                selected
                    ?.let { routeUrl(it, mapProvider.value) }
                    ?.takeIf { it.isNotBlank() }
                    ?.let(::openUrl)
                // The trailing `Unit` fixes the lambda's result as `Unit`, whatever the nullable
                // chain above evaluates to.
                Unit
            }
        }
        val onOpenMobileDayRoute = remember(mobileDayRouteUrl) {
            {
                // A blank day-route URL is skipped rather than passed to `openUrl`.
                mobileDayRouteUrl.takeIf { it.isNotBlank() }?.let(::openUrl)
                Unit
            }
        }
        // This handler is rebuilt when permissions or the coordinate reader change, as well as on
        // selection or service changes. A handler built from an older snapshot is never reused.
        val onLocationRequest = remember(selected, scope, api, permissionSnapshot, geoReader) {
            visitLocationRequestHandler(
                selected = selected,
                scope = scope,
                counterparties = counterparties,
                message = message,
                api = api,
                pendingGeoAction = pendingGeoAction,
                permissionSnapshot = permissionSnapshot,
                geoReader = geoReader,
                locationRequestInFlight = locationRequestInFlight,
                pendingGeoRequestSource = pendingGeoRequestSource,
                locationUxState = locationUxState,
                currentLocation = currentLocation,
                showLocationAccessPrompt = showLocationAccessPrompt,
            )
        }
        // This is the arrival action. It saves the visit location with status `OnRoute` and does
        // not require an explicit refresh. It shares all state holders with `onDeliveryDone`
        // below.
        val onArrived = remember(selected, scope, api, bootstrapState, permissionSnapshot, geoReader) {
            {
                saveVisitGeo(
                    selected = selected,
                    message = message,
                    statuses = statuses,
                    scope = scope,
                    api = api,
                    visits = visits,
                    selectedEmployeeId = selectedEmployeeId,
                    bootstrapState = bootstrapState,
                    routes = routes,
                    pendingGeoAction = pendingGeoAction,
                    permissionSnapshot = permissionSnapshot,
                    geoReader = geoReader,
                    locationRequestInFlight = locationRequestInFlight,
                    pendingGeoRequestSource = pendingGeoRequestSource,
                    locationUxState = locationUxState,
                    currentLocation = currentLocation,
                    showLocationAccessPrompt = showLocationAccessPrompt,
                    status = VisitStatus.OnRoute,
                    requireExplicitRefresh = false,
                )
            }
        }
        // This is identical to `onArrived` except for two arguments: it marks the visit `Done` and
        // passes `requireExplicitRefresh = true`.
        val onDeliveryDone = remember(selected, scope, api, bootstrapState, permissionSnapshot, geoReader) {
            {
                saveVisitGeo(
                    selected = selected,
                    message = message,
                    statuses = statuses,
                    scope = scope,
                    api = api,
                    visits = visits,
                    selectedEmployeeId = selectedEmployeeId,
                    bootstrapState = bootstrapState,
                    routes = routes,
                    pendingGeoAction = pendingGeoAction,
                    permissionSnapshot = permissionSnapshot,
                    geoReader = geoReader,
                    locationRequestInFlight = locationRequestInFlight,
                    pendingGeoRequestSource = pendingGeoRequestSource,
                    locationUxState = locationUxState,
                    currentLocation = currentLocation,
                    showLocationAccessPrompt = showLocationAccessPrompt,
                    status = VisitStatus.Done,
                    requireExplicitRefresh = true,
                )
            }
        }
        // It uses the same inputs and keys as `onStatusChange`, so both handlers are rebuilt
        // together when the selection or services change.
        val onVisitAction = remember(selected, scope, api, bootstrapState) {
            visitVisitActionHandler(
                selected = selected,
                message = message,
                statuses = statuses,
                scope = scope,
                api = api,
                visits = visits,
                selectedEmployeeId = selectedEmployeeId,
                bootstrapState = bootstrapState,
                routes = routes,
            )
        }
        // Only the first blocker's message is surfaced. An empty list gives a null message, which
        // the panel receives as no blocker.
        val fieldBlocker = fieldWorkBlockers.firstOrNull()
        // The `.value` reads of `mapProvider`, `mapPreviewProvider` and `currentLocation` happen
        // in this composition, so a change to any of them recomposes the panel. The trailing
        // positional `true` fills the panel parameter declared right after `isDeliveryMode`.
        VisitDetailsPanel(
            modifier = modifier,
            selected = selected,
            visit = selectedVisit,
            status = status,
            onStatusChange = onStatusChange,
            mapProvider = mapProvider.value,
            mapPreviewProvider = mapPreviewProvider.value,
            mapPreviewProviders = mapPreviewProviders,
            onMapProviderChange = onMapProviderChange,
            onMapPreviewProviderChange = onPreviewProviderChange,
            onOpenRoute = onOpenRoute,
            onOpenMobileDayRoute = onOpenMobileDayRoute,
            onRequestArrivalLocation = onLocationRequest,
            onSubmitArrivalLocation = onArrived,
            onSubmitDeliveryDone = onDeliveryDone,
            onVisitAction = onVisitAction,
            fieldBlockerMessage = fieldBlocker?.message,
            routePoints = routePoints,
            mapRoutePoints = mapRoutePoints,
            currentLocation = currentLocation.value,
            isDeliveryMode = isDeliveryMode,
            true,
        )
    }
}
