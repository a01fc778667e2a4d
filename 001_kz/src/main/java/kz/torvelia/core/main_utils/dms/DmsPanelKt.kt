/*
 * Loads the DMS dashboard and submits DMS actions, writing results into Compose state holders
 * through thin read and write helpers. dmsPanelSubmit checks the shared loading flag, launches in
 * the caller's scope and calls dmsAction. On success it stores the returned code and reuses
 * dmsPanelLoad to refresh the dashboard, period and error. Both functions write the same loading,
 * data, period and error holders, so the loading flag doubles as a re-entry guard and is cleared
 * in finally blocks.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kz.torvelia.core.dms.DmsAction
import kz.torvelia.core.dms.DmsCommand
import kz.torvelia.core.dms.DmsDashboard
import kz.torvelia.core.dms.DmsOption
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioCoreSessionSnapshot
import kz.torvelia.core.operations.OptioOperationsApi

// Small accessors that read and write Compose state holders, plus the coroutine work
// that loads the DMS dashboard and submits DMS actions.

private fun readBuyers(buyers: MutableState<List<DmsOption>>): List<DmsOption> = buyers.value
private fun readSession(session: State<OptioCoreSessionSnapshot>): OptioCoreSessionSnapshot = session.value

private fun readContext(context: State<OperationsBootstrapCacheState>): OperationsBootstrapCacheState = context.value
private fun readOpen(open: MutableState<Boolean>): Boolean = open.value

private fun writeOpen(open: MutableState<Boolean>, value: Boolean) { open.value = value }
internal fun readData(data: MutableState<DmsDashboard?>): DmsDashboard? = data.value
private fun writeData(data: MutableState<DmsDashboard?>, dashboard: DmsDashboard?) { data.value = dashboard }
internal fun readPeriod(period: MutableState<String>): String = period.value
internal fun writePeriod(period: MutableState<String>, value: String) { period.value = value }
internal fun readPartnerId(partnerId: MutableState<String?>): String? = partnerId.value
internal fun writePartnerId(partnerId: MutableState<String?>, value: String?) { partnerId.value = value }
internal fun readSelectedRegion(selectedRegion: MutableState<String?>): String? = selectedRegion.value
internal fun writeSelectedRegion(selectedRegion: MutableState<String?>, value: String?) { selectedRegion.value = value }
internal fun readNetwork(network: MutableState<Boolean>): Boolean = network.value
internal fun writeNetwork(network: MutableState<Boolean>, value: Boolean) { network.value = value }
internal fun readInviteCode(inviteCode: MutableState<String?>): String? = inviteCode.value
private fun writeInviteCode(inviteCode: MutableState<String?>, value: String?) { inviteCode.value = value }
internal fun readError(error: MutableState<String?>): String? = error.value
internal fun writeError(error: MutableState<String?>, value: String?) { error.value = value }
internal fun readLoading(loading: MutableState<Boolean>): Boolean = loading.value
private fun writeLoading(loading: MutableState<Boolean>, value: Boolean) { loading.value = value }
internal fun readQuery(query: MutableState<String>): String = query.value
internal fun writeQuery(query: MutableState<String>, value: String) { query.value = value }

/**
 * When month is omitted, the default reads the current dashboard's month, so a refresh reloads the
 * same month; before any dashboard is loaded, null is passed to the API.
 */
internal suspend fun dmsPanelLoad(
    api: OptioOperationsApi,
    data: MutableState<DmsDashboard?>,
    loading: MutableState<Boolean>,
    period: MutableState<String>,
    error: MutableState<String?>,
    month: String? = readData(data)?.month,
) {
    writeLoading(loading, true)
    try {
        val result = api.dmsDashboard(month)
        // Drop the result if the caller was cancelled while the request ran.
        currentCoroutineContext().ensureActive()
        // Success replaces the dashboard and clears any earlier error; failure keeps the previous
        // dashboard on screen and stores only the exception message.
        result.onSuccess { dashboard ->
            writeData(data, dashboard)
            // Keeps at most the first seven characters of the month string; a shorter string is
            // stored unchanged.
            writePeriod(period, dashboard.month.take(7))
            writeError(error, null)
        }.onFailure { writeError(error, it.message) }
    } finally { writeLoading(loading, false) }
}

internal fun dmsPanelSubmit(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    api: OptioOperationsApi,
    inviteCode: MutableState<String?>,
    data: MutableState<DmsDashboard?>,
    period: MutableState<String>,
    error: MutableState<String?>,
    action: DmsAction,
    command: DmsCommand,
) {
    // Returns silently while a load or another submit is running, so a repeated trigger sends only
    // one action.
    if (readLoading(loading)) return
    // The flag is set before launching, so the guard applies immediately rather than after the
    // coroutine first runs.
    writeLoading(loading, true)
    scope.launch {
        try {
            // On failure no reload happens, and the invite code and dashboard keep their old
            // values.
            api.dmsAction(action, command).onSuccess {
                writeInviteCode(inviteCode, it.code)
                // This nested load sets loading to true and then false itself, and the outer
                // finally clears it again afterwards.
                dmsPanelLoad(api, data, loading, period, error)
            }.onFailure { writeError(error, it.message) }
        } finally { writeLoading(loading, false) }
    }
}

/** The submit callback the editors get: each action goes through dmsPanelSubmit with the shared states. */
internal fun dmsPanelAction(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    api: OptioOperationsApi,
    inviteCode: MutableState<String?>,
    data: MutableState<DmsDashboard?>,
    period: MutableState<String>,
    error: MutableState<String?>,
): (DmsAction, DmsCommand) -> Unit = { action, command ->
    dmsPanelSubmit(scope, loading, api, inviteCode, data, period, error, action, command)
}
