/*
 * Drives the B2B supplier screen's background loads by launching coroutines in a caller-supplied
 * scope and writing results into Compose MutableState holders. Both helpers raise a flag while
 * work runs, clear a message field first, and turn any non-cancellation failure into that message.
 * They always drop the flag in finally. Cancellation is rethrown so the scope can still stop the
 * coroutine.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.B2bSupplierAccess
import kz.torvelia.core.operations.B2bSupplierSetup
import kz.torvelia.core.operations.B2bSupplierSummary
import kz.torvelia.core.operations.OptioOperationsApi

// Loads the supplier setup once, then the summary for the chosen warehouse and period,
// and copies the period the server settled on back into the date fields.
private fun refreshB2bSupplier(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    loadingState: MutableState<Boolean>,
    feedbackState: MutableState<String>,
    setupState: MutableState<B2bSupplierSetup?>,
    warehouseState: MutableState<String>,
    fromState: MutableState<String>,
    toState: MutableState<String>,
    summaryState: MutableState<B2bSupplierSummary?>,
) {
    scope.launch {
        loadingState.value = true
        feedbackState.value = ""
        try {
            // A failed setup load leaves the value null, so the next refresh retries it; the throw
            // from getOrThrow also skips the summary request.
            if (setupState.value == null) setupState.value = api.b2bSupplierSetup().getOrThrow()
            summaryState.value = api.b2bSupplierSummary(
                warehouseState.value,
                fromState.value,
                toState.value,
            ).getOrThrow()
            // Writing the server's period back means the next refresh sends those dates; a missing
            // value clears the field to an empty string.
            fromState.value = summaryState.value?.from ?: ""
            toState.value = summaryState.value?.to ?: ""
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            feedbackState.value = error.message ?: "Не удалось загрузить B2B."
        } finally {
            loadingState.value = false
        }
    }
}

// Runs an access change unless one is already in progress, then reloads the access list.
private fun changeB2bAccess(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    api: OptioOperationsApi,
    statusState: MutableState<String>,
    accessState: MutableState<B2bSupplierAccess?>,
    action: suspend () -> Unit,
) {
    // The flag stays true until finally clears it, so a second change is ignored while the first
    // runs.
    if (busyState.value) return
    scope.launch {
        busyState.value = true
        statusState.value = ""
        try {
            action()
            // The access list is reloaded only after the action succeeds; if the action throws,
            // the old list stays.
            accessState.value = api.b2bSupplierAccess().getOrThrow()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            statusState.value = error.message ?: "Не удалось изменить доступ."
        } finally {
            busyState.value = false
        }
    }
}
