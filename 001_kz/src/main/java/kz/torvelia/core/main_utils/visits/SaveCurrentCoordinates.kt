/*
 * Saves a counterparty's updated coordinates. On success it keeps the shown list and the bootstrap
 * cache in step; on failure it falls back to the offline queue. Either way, the caller's message
 * state gets a localized status text.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.runtime.MutableState
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationUpsertCounterpartyRequest
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * visitText fills named placeholders in a string key; only the success path uses it, filling lat
 * and lon from coords.
 */
private suspend fun saveCurrentCoordinates(
    api: OptioOperationsApi,
    req: OperationUpsertCounterpartyRequest,
    coords: GeoCoordinates,
    counterparties: MutableState<List<OperationCounterpartyDto>>,
    message: MutableState<String>,
    visitText: (OptioStringKey, Array<out Pair<String, String>>) -> String,
) {
    // The returned record replaces the entry with the same id or is appended, both on screen and
    // in the cache; the cache is skipped when it holds no data. The failure path queues the
    // request with the error message or a default text.
    api.saveCounterpartyOnline(req).fold(
        onSuccess = { updated ->
            counterparties.value = counterparties.value.replaceOrAppend(updated) { it.id == updated.id }
            OperationsBootstrapCache.state.value.data?.let { cached ->
                OperationsBootstrapCache.apply(
                    cached.copy(
                        counterparties = cached.counterparties.replaceOrAppend(updated) { it.id == updated.id },
                    ),
                )
            }
            message.value = visitText(
                OptioStringKey.VisitCoordinatesSynced,
                arrayOf(
                    "lat" to coords.latitude.toString(),
                    "lon" to coords.longitude.toString(),
                ),
            )
        },
        onFailure = { error ->
            OfflineSyncQueue.enqueueCounterparty(
                req,
                error.message ?: OptioStrings.t(OptioStringKey.SyncErrorDefaultRaw),
            )
            message.value = OptioStrings.t(OptioStringKey.VisitCoordinatesQueued)
        },
    )
}
