/*
 * The route day's actions as VisitsRoutesDayItem hands them the screen's state holders: reload the
 * day and the visit list, send a visit step (start, finish, skip) with the current location, and
 * ask for the current location. A step the network could not deliver goes to the offline queue as
 * a visit write (its status and comment), and its message says so; a refusal shows the backend's
 * message for that visit.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.field.FieldRouteDayStateMachine
import kz.torvelia.core.field.FieldVisitState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.GeoCoordinateReader
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.PlatformPermissionSnapshot
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.maps.MapRoutePoint
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OperationRouteStopDto
import kz.torvelia.core.operations.OperationUpsertVisitRequest
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationVisitDto
import kz.torvelia.core.operations.OperationVisitTransitionRequest
import kz.torvelia.core.operations.OperationVisitTransitionResponse
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi

/** Reloads the route day, the visits and (once) the employees; a selection no longer listed is cleared. */
internal fun reloadRouteDay(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    routeDay: MutableState<OperationRouteDayDto?>,
    routeDayMessage: MutableState<String?>,
    fallbackUsername: String,
    bootstrap: State<OperationsBootstrapCacheState>,
    visits: MutableState<List<OperationVisitDto>>,
    selectedEmployeeId: MutableState<String?>,
    employees: MutableState<List<OperationUserDto>>,
    selectedId: MutableState<String?>,
    search: MutableState<String>,
    mapFilter: MutableState<VisitMapFilter>,
    routeOrder: MutableState<VisitRouteOrder>,
) {
    scope.launch {
        api.getFieldRouteDay()
            .onSuccess { routeDay.value = it; routeDayMessage.value = null }
            .onFailure { routeDayMessage.value = it.message ?: fallbackUsername }
        api.listVisits(forceRefresh = true).onSuccess { list ->
            visits.value = list
            if (list.none { it.counterpartyId == selectedId.value }) selectedId.value = null
        }
        if (employees.value.isEmpty()) api.listCurrentOrganizationEmployees().onSuccess { employees.value = it }
    }
}

/** The screen's status of a visit state as the server names it, read through the field state machine. */
internal fun visitStatusOf(state: String): VisitStatus = when (FieldRouteDayStateMachine.normalizeVisitState(state)) {
    FieldVisitState.Completed -> VisitStatus.Done
    FieldVisitState.Skipped -> VisitStatus.Skipped
    FieldVisitState.Arrived, FieldVisitState.Active -> VisitStatus.Arrived
    else -> VisitStatus.Planned
}

/** targetStatus is start, finish or skip; the day is reloaded after an answer either way. */
internal fun transitionRouteDayVisit(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    currentLocation: MutableState<GeoCoordinates?>,
    statuses: SnapshotStateMap<String, VisitStatus>,
    errorByVisitId: MutableState<String?>,
    lastTransition: MutableState<OperationVisitTransitionResponse?>,
    visits: MutableState<List<OperationVisitDto>>,
    message: MutableState<String?>,
    routeDay: MutableState<OperationRouteDayDto?>,
    routeDayMessage: MutableState<String?>,
    fallbackUsername: String,
    bootstrap: State<OperationsBootstrapCacheState>,
    selectedEmployeeId: MutableState<String?>,
    employees: MutableState<List<OperationUserDto>>,
    selectedId: MutableState<String?>,
    search: MutableState<String>,
    mapFilter: MutableState<VisitMapFilter>,
    routeOrder: MutableState<VisitRouteOrder>,
    visit: OperationRouteStopDto,
    targetStatus: String,
    reason: String = "",
    comment: String = "",
    checklistCompleted: Boolean = true,
    photoCompleted: Boolean = true,
) {
    scope.launch {
        errorByVisitId.value = null
        val location = currentLocation.value
        val request = OperationVisitTransitionRequest(
            operationId = api.newIdempotencyKey("visit-$targetStatus"),
            timestamp = getPlatformTimeMillis(),
            latitude = location?.latitude,
            longitude = location?.longitude,
            reason = reason,
            comment = comment,
            checklistCompleted = checklistCompleted,
            photoCompleted = photoCompleted,
        )
        api.transitionVisit(visit.visitId, targetStatus, request)
            .onSuccess { response ->
                lastTransition.value = response
                statuses[visit.customerId] = visitStatusOf(response.resultingState)
                message.value = null
            }
            .onFailure { error ->
                if (OfflineSyncQueue.shouldQueueForRetry(error)) {
                    val status = mapOf("start" to "STARTED", "finish" to "COMPLETED", "skip" to "SKIPPED").getValue(targetStatus)
                    OfflineSyncQueue.enqueueVisit(visit.toUpsertRequest(status, reason, comment, location), error.message.orEmpty())
                    message.value = visitText(
                        "Нет связи: визит сохранён в очередь отправки",
                        "Байланыс жоқ: сапар жіберу кезегіне сақталды",
                        "Offline: the visit is queued for sending",
                        "Bağlantı yok: ziyaret gönderim kuyruğuna alındı",
                    )
                } else {
                    errorByVisitId.value = error.message
                }
            }
        reloadRouteDay(scope, api, routeDay, routeDayMessage, fallbackUsername, bootstrap, visits, selectedEmployeeId, employees, selectedId, search, mapFilter, routeOrder)
    }
}

/** The visit write the offline queue replays for a step that could not be sent. */
internal fun OperationRouteStopDto.toUpsertRequest(status: String, reason: String, comment: String, location: GeoCoordinates?): OperationUpsertVisitRequest {
    val now = getPlatformTimeMillis()
    return OperationUpsertVisitRequest(
        id = visitId,
        employeeUserId = visit?.employeeUserId.orEmpty(),
        counterpartyId = customerId,
        counterpartyName = customerName,
        planDate = visit?.planDate.orEmpty(),
        status = status,
        skipReason = if (status == "SKIPPED") reason else "",
        comment = comment,
        startLatitude = if (status == "STARTED") location?.latitude else visit?.startLatitude,
        startLongitude = if (status == "STARTED") location?.longitude else visit?.startLongitude,
        endLatitude = if (status == "COMPLETED") location?.latitude else null,
        endLongitude = if (status == "COMPLETED") location?.longitude else null,
        startedAt = if (status == "STARTED") now else visit?.startedAt,
        endedAt = if (status == "STARTED") null else now,
        merchandisingChecklist = visit?.merchandisingChecklist.orEmpty(),
        routeSequence = sequence,
    )
}

/**
 * Location requests of the visit screens. Without permission it raises the access prompt; else it
 * marks a request in flight and asks the reader, whose result the screen writes back.
 */
internal object VisitLocationRequestManager {
    fun requestCurrentLocation(
        currentLocationCapturedAt: MutableState<Long?>,
        locationState: MutableState<GeoCoordinates?>,
        locationRequestInFlightState: MutableState<Boolean>,
        locationUxState: MutableState<VisitLocationUxState>,
        message: MutableState<String?>,
        pendingGeoAction: MutableState<((GeoCoordinates) -> Unit)?>,
        permissionSnapshot: PlatformPermissionSnapshot,
        geoCoordinateReader: GeoCoordinateReader,
        pendingGeoRequestSource: MutableState<VisitGeoRequestSource?>,
        showLocationAccessPrompt: MutableState<Boolean>,
    ) {
        if (!permissionSnapshot.locationGranted) {
            locationUxState.value = VisitLocationUxState.NoPermission
            showLocationAccessPrompt.value = true
            return
        }
        if (locationRequestInFlightState.value) return
        locationRequestInFlightState.value = true
        pendingGeoRequestSource.value = pendingGeoRequestSource.value ?: VisitGeoRequestSource.Manual
        geoCoordinateReader.read()
    }

    /** The reader's answer: a fix is kept with its time (the desktop's is the last known one), none leaves NoGps. */
    fun onLocationResult(
        coordinates: GeoCoordinates?,
        currentLocationCapturedAt: MutableState<Long?>,
        locationState: MutableState<GeoCoordinates?>,
        locationRequestInFlightState: MutableState<Boolean>,
        locationUxState: MutableState<VisitLocationUxState>,
        message: MutableState<String?>,
        pendingGeoAction: MutableState<((GeoCoordinates) -> Unit)?>,
        pendingGeoRequestSource: MutableState<VisitGeoRequestSource?>,
    ) {
        locationRequestInFlightState.value = false
        pendingGeoRequestSource.value = null
        if (coordinates == null) {
            locationUxState.value = VisitLocationUxState.NoGps
            message.value = visitText("Местоположение не определено", "Орын анықталмады", "Location not available", "Konum alınamadı")
            return
        }
        locationState.value = coordinates
        currentLocationCapturedAt.value = getPlatformTimeMillis()
        locationUxState.value = VisitLocationUxState.LastKnown
        pendingGeoAction.value?.invoke(coordinates)
        pendingGeoAction.value = null
    }
}

/** The list with the first matching element replaced by item, or item appended when none matches. */
internal fun <T> List<T>.replaceOrAppend(item: T, matches: (T) -> Boolean): List<T> {
    val index = indexOfFirst(matches)
    return if (index < 0) this + item else toMutableList().also { it[index] = item }
}

/** A route to the counterparty in the provider's web map; null without coordinates or a map link. */
internal fun routeUrl(counterparty: OperationCounterpartyDto, provider: VisitMapProvider): String? {
    val lat = counterparty.latitude
    val lon = counterparty.longitude
    if (lat == null || lon == null) return counterparty.mapUrl.ifBlank { null }
    return when (provider) {
        VisitMapProvider.Google -> "https://www.google.com/maps/dir/?api=1&destination=$lat,$lon"
        VisitMapProvider.TwoGis -> "https://2gis.kz/routeSearch/rsType/car/to/$lon,$lat"
        VisitMapProvider.Yandex -> "https://yandex.kz/maps/?rtext=~$lat,$lon&rtt=auto"
    }
}

/** The counterparty a map marker stands for: its coordinates, else its name. */
internal fun List<OperationCounterpartyDto>.findByRoutePoint(point: MapRoutePoint): OperationCounterpartyDto? =
    firstOrNull { it.latitude == point.coordinates.latitude && it.longitude == point.coordinates.longitude }
        ?: firstOrNull { it.name == point.title }
