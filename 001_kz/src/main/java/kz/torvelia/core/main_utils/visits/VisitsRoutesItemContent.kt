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
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.OrderRepository
import kz.torvelia.core.access.FieldWorkBlocker
import kz.torvelia.core.operations.OperationEmployeeRouteSummaryDto
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationVisitDto
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi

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

/*
 * Renders the order panel for one selected visit inside a lazy list item. The constructor takes
 * fixed values for the visit, counterparty, employee, cart lines and total, along with shared
 * Compose state holders. Invoking it reads those holders and passes their current values and
 * callbacks to VisitOrderPanel. Picking an employee, removing a line and editing a quantity write
 * straight into the shared state. Saving forwards everything, holders included, to
 * saveOrderFromVisit.
 */
// List item with the order panel for the selected visit; saving goes through saveOrderFromVisit.
internal class VisitsRoutesOrderItemContent(
    private val currentCart: List<VisitCartItem>,
    private val totalTenge: Long,
    private val selected: OperationCounterpartyDto,
    private val selectedVisit: OperationVisitDto,
    private val selectedEmployee: OperationUserDto,
    private val username: String,
    private val orderRepository: OrderRepository,
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val bootstrapState: State<OperationsBootstrapCacheState>,
    private val fieldWorkBlockers: List<FieldWorkBlocker>,
    private val employees: MutableState<List<OperationUserDto>>,
    private val selectedEmployeeId: MutableState<String>,
    private val stock: MutableState<List<OperationStockBalanceDto>>,
    private val cart: SnapshotStateMap<String, VisitCartItem>,
    private val statuses: SnapshotStateMap<String, VisitStatus>,
    private val message: MutableState<String>,
    private val routeDay: MutableState<OperationRouteDayDto?>,
    private val visits: MutableState<List<OperationVisitDto>>,
    private val routes: MutableState<List<OperationEmployeeRouteSummaryDto>>,
    private val routeDayMessage: MutableState<String>,
    private val selectedId: MutableState<String?>,
    private val search: MutableState<String>,
    private val mapFilter: MutableState<VisitMapFilter>,
    private val routeOrder: MutableState<VisitRouteOrder>,
) {
    /**
     * Because this is an operator extension on LazyItemScope, code inside an item block can call
     * the instance as instance(). Reading employees, selectedEmployeeId and stock here makes the
     * item recompose when any of them changes.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The callbacks are wrapped in remember, so the same lambda instances survive
        // recomposition. The employee setter and the two cart operations have no keys and are
        // created once per composition of this item. The blocker argument gets only the first
        // blocker's message, or null when fieldWorkBlockers is empty.
        VisitOrderPanel(
            Modifier.fillMaxWidth(),
            employees.value,
            selectedEmployeeId.value,
            remember { { employeeId: String -> selectedEmployeeId.value = employeeId } },
            stock.value,
            currentCart,
            totalTenge,
            remember { cart::remove },
            remember { cart::updateVisitCartQuantity },
            remember(
                selected,
                currentCart,
                selectedVisit,
                totalTenge,
                selectedEmployee,
                username,
                orderRepository,
                scope,
                api,
                bootstrapState,
            ) {
                {
                    // The remember keys above are the plain values and services, so the save
                    // lambda is rebuilt whenever one of them changes, for example a new
                    // currentCart or totalTenge after a quantity edit. The mutable holders are
                    // passed rather than their values, which lets saveOrderFromVisit read and
                    // write the live state.
                    saveOrderFromVisit(
                        selected,
                        currentCart,
                        selectedVisit,
                        totalTenge,
                        selectedEmployee,
                        username,
                        orderRepository,
                        cart,
                        statuses,
                        scope,
                        message,
                        routeDay,
                        api,
                        visits,
                        selectedEmployeeId,
                        bootstrapState,
                        routes,
                        routeDayMessage,
                        employees,
                        selectedId,
                        search,
                        mapFilter,
                        routeOrder,
                    )
                }
            },
            fieldWorkBlockers.firstOrNull()?.message,
            true,
        )

    }
}
