/*
 * Shows one route day as a lazy list entry and connects its reload, location and visit buttons to
 * screen state that is shared with the rest of the screen. The owner builds the item with the day,
 * a coroutine scope, the operations API, the user name and many state holders that the surrounding
 * screen also reads. invoke reads four of those holders, passes their values to RouteDayScreen,
 * and turns the other holders into callbacks. Reload goes to reloadRouteDay, location goes to
 * VisitLocationRequestManager.requestCurrentLocation, and start, finish and skip all go to
 * transitionRouteDayVisit with different target statuses. Each callback receives the MutableState
 * objects themselves, not snapshots of their values, so every action works on the same holders the
 * screen draws from.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

import kz.torvelia.core.GeoCoordinateReader
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.PlatformPermissionSnapshot
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OperationRouteStopDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationVisitDto
import kz.torvelia.core.operations.OperationVisitTransitionResponse
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi

// Lazy list item showing the route day with its reload, location and visit transition actions.
internal class VisitsRoutesDayItem(
    private val day: OperationRouteDayDto,
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val bootstrapState: State<OperationsBootstrapCacheState>,
    private val username: String,
    private val permissionSnapshot: PlatformPermissionSnapshot,
    private val geoReader: GeoCoordinateReader,
    private val isLoadingState: MutableState<Boolean>,
    private val currentLocationState: MutableState<GeoCoordinates?>,
    private val locationRequestInFlightState: MutableState<Boolean>,
    private val lastRouteTransitionState: MutableState<OperationVisitTransitionResponse?>,
    private val routeDayState: MutableState<OperationRouteDayDto?>,
    private val routeDayMessageState: MutableState<String?>,
    private val visitsState: MutableState<List<OperationVisitDto>>,
    private val selectedEmployeeIdState: MutableState<String?>,
    private val employeesState: MutableState<List<OperationUserDto>>,
    private val selectedIdState: MutableState<String?>,
    private val searchState: MutableState<String>,
    private val mapFilterState: MutableState<VisitMapFilter>,
    private val routeOrderState: MutableState<VisitRouteOrder>,
    private val currentLocationCapturedAtState: MutableState<Long?>,
    private val locationUxStateState: MutableState<VisitLocationUxState>,
    private val messageState: MutableState<String?>,
    private val pendingGeoActionState: MutableState<((GeoCoordinates) -> Unit)?>,
    private val pendingGeoRequestSourceState: MutableState<VisitGeoRequestSource?>,
    private val showLocationAccessPromptState: MutableState<Boolean>,
    private val statuses: SnapshotStateMap<String, VisitStatus>,
    private val visitActionErrorState: MutableState<String?>,
    private val mobileDayHeader: (@Composable (OperationRouteDayDto, OperationRouteStopDto, Boolean, String) -> Unit)?,
) {
        // A Composable operator invoke, so the item object can be called like a function from
        // inside a lazy list item block, passing that block's LazyItemScope.
        @Composable
        operator fun invoke(itemScope: LazyItemScope) {
            // Reading these holders through property delegation inside this composable subscribes
            // it to them. A change to loading, current location, request-in-flight or last
            // transition state therefore recomposes this item, and RouteDayScreen gets the new
            // values.
            val isLoading by isLoadingState
            val currentLocation by currentLocationState
            // locationRequestInFlight is read from the same holder that onRequestLocation hands to
            // the location manager. Any change the manager makes to it shows up here on the next
            // recomposition.
            val locationRequestInFlight by locationRequestInFlightState
            // The start, finish and skip callbacks pass lastRouteTransitionState itself to
            // transitionRouteDayVisit, not this read-only value. This local is only used as
            // display input for the screen.
            val lastRouteTransition by lastRouteTransitionState

            // Each callback is wrapped in remember, so the same lambda instance is kept across
            // recompositions until one of its listed keys changes. The keys name only constructor
            // values such as scope, api and the permission inputs; the state holders are reached
            // through this item's fields. The three visit actions differ only in what they send.
            // Start and skip pass targetStatus "start" or "skip" with the reason and comment the
            // screen supplies. Finish passes "finish" with the comment and the checklistCompleted
            // and photoCompleted flags, and no reason. For example, skipping a stop with reason R
            // and comment C calls transitionRouteDayVisit with that stop, "skip", R and C.
            // showDayHeader is true only when mobileDayHeader is null, so the screen draws its own
            // day header unless the caller supplied one.
            RouteDayScreen(
                routeDay = day,
                isLoading = isLoading,
                currentLocation = currentLocation,
                locationRequestInFlight = locationRequestInFlight,
                lastTransition = lastRouteTransition,
                onRefresh = remember(scope, api, bootstrapState, username) {
                    {
                        // The reload callback is keyed on scope, api, bootstrapState and username.
                        // It receives the route-day and message holders, the visit list, the
                        // employee list and selection, the selected id, the search text, the map
                        // filter and the route order. username is passed as fallbackUsername next
                        // to the bootstrap cache state.
                        reloadRouteDay(
                            scope = scope,
                            api = api,
                            routeDay = routeDayState,
                            routeDayMessage = routeDayMessageState,
                            fallbackUsername = username,
                            bootstrap = bootstrapState,
                            visits = visitsState,
                            selectedEmployeeId = selectedEmployeeIdState,
                            employees = employeesState,
                            selectedId = selectedIdState,
                            search = searchState,
                            mapFilter = mapFilterState,
                            routeOrder = routeOrderState,
                        )
                    }
                },
                onRequestStartLocation = remember(permissionSnapshot, geoReader) {
                {
                    // The location callback is remembered with only permissionSnapshot and
                    // geoReader as keys, so a new permission snapshot or reader produces a new
                    // callback. No coroutine scope is passed here. The manager is given the
                    // current location, capture time, in-flight flag, location UX state, message,
                    // access-prompt flag, pending geo action and pending request source holders.
                    // The current location holder is the same one the transition callbacks receive
                    // as currentLocation, so they read from the holder this callback passes.
                    VisitLocationRequestManager.requestCurrentLocation(
                        currentLocationCapturedAt = currentLocationCapturedAtState,
                        locationState = currentLocationState,
                        locationRequestInFlightState = locationRequestInFlightState,
                        locationUxState = locationUxStateState,
                        message = messageState,
                        pendingGeoAction = pendingGeoActionState,
                        permissionSnapshot = permissionSnapshot,
                        geoCoordinateReader = geoReader,
                        pendingGeoRequestSource = pendingGeoRequestSourceState,
                        showLocationAccessPrompt = showLocationAccessPromptState,
                    )
                }
                },
                onStart = remember(scope, api) {
                    { stop: OperationRouteStopDto, reason: String, comment: String ->
                        transitionRouteDayVisit(
                            scope = scope,
                            api = api,
                            currentLocation = currentLocationState,
                            statuses = statuses,
                            errorByVisitId = visitActionErrorState,
                            lastTransition = lastRouteTransitionState,
                            visits = visitsState,
                            message = messageState,
                            routeDay = routeDayState,
                            routeDayMessage = routeDayMessageState,
                            fallbackUsername = username,
                            bootstrap = bootstrapState,
                            selectedEmployeeId = selectedEmployeeIdState,
                            employees = employeesState,
                            selectedId = selectedIdState,
                            search = searchState,
                            mapFilter = mapFilterState,
                            routeOrder = routeOrderState,
                            visit = stop,
                            targetStatus = "start",
                            reason = reason,
                            comment = comment,
                        )
                    }
                },
                onFinish = remember(scope, api) {
                    { stop: OperationRouteStopDto, checklistCompleted: Boolean, photoCompleted: Boolean, comment: String ->
                        transitionRouteDayVisit(
                            scope = scope,
                            api = api,
                            currentLocation = currentLocationState,
                            statuses = statuses,
                            errorByVisitId = visitActionErrorState,
                            lastTransition = lastRouteTransitionState,
                            visits = visitsState,
                            message = messageState,
                            routeDay = routeDayState,
                            routeDayMessage = routeDayMessageState,
                            fallbackUsername = username,
                            bootstrap = bootstrapState,
                            selectedEmployeeId = selectedEmployeeIdState,
                            employees = employeesState,
                            selectedId = selectedIdState,
                            search = searchState,
                            mapFilter = mapFilterState,
                            routeOrder = routeOrderState,
                            visit = stop,
                            targetStatus = "finish",
                            comment = comment,
                            checklistCompleted = checklistCompleted,
                            photoCompleted = photoCompleted,
                        )
                    }
                },
                onSkip = remember(scope, api) {
                    { stop: OperationRouteStopDto, reason: String, comment: String ->
                        transitionRouteDayVisit(
                            scope = scope,
                            api = api,
                            currentLocation = currentLocationState,
                            statuses = statuses,
                            errorByVisitId = visitActionErrorState,
                            lastTransition = lastRouteTransitionState,
                            visits = visitsState,
                            message = messageState,
                            routeDay = routeDayState,
                            routeDayMessage = routeDayMessageState,
                            fallbackUsername = username,
                            bootstrap = bootstrapState,
                            selectedEmployeeId = selectedEmployeeIdState,
                            employees = employeesState,
                            selectedId = selectedIdState,
                            search = searchState,
                            mapFilter = mapFilterState,
                            routeOrder = routeOrderState,
                            visit = stop,
                            targetStatus = "skip",
                            reason = reason,
                            comment = comment,
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                showSummary = mobileDayHeader == null,
            )
        }
    }
