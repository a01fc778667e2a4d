/*
 * Renders a button that cancels the pending production request for the session snapshot. A click
 * clears confirmLegacyPending, sets productionBusy and runs ProductionSubmission.cancelPending in
 * scope. Its Result becomes the message text, and all of this state lives in MutableState objects
 * the caller passes in.
 */
package kz.torvelia.core.presentation

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.OptioCoreSessionSnapshot
import kz.torvelia.core.operations.ProductionSubmission

internal class ProductionCancelButton(
    private val productionBusy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val productionSession: OptioCoreSessionSnapshot,
    private val confirmLegacyPending: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val productionRevision: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        // Both flags are set synchronously in onClick, before the suspend call starts.
        Button(
            onClick = {
                confirmLegacyPending.value = false
                productionBusy.value = true
                scope.launch {
                    try {
                        // A success with status COMMITTED shows the already-saved text, any other
                        // status the confirmed text, and a failure the unconfirmed text.
                        message.value =
                            ProductionSubmission.cancelPending(productionSession).fold(
                                onSuccess = { reply ->
                                    when (reply.status) {
                                        "COMMITTED" -> manufacturerText(ManufacturerText.CancelRequestAlreadySaved)
                                        else -> manufacturerText(ManufacturerText.CancelRequestConfirmed)
                                    }
                                },
                                onFailure = { manufacturerText(ManufacturerText.CancelRequestUnconfirmed) },
                            )
                    } finally {
                        // This sits in finally, so busy is cleared even if the call throws or the
                        // coroutine is cancelled.
                        productionBusy.value = false
                        // The revision is bumped on every outcome, so observers get a new value
                        // even when the message text repeats.
                        productionRevision.value += 1
                    }
                }
            },
        ) { Text("Отменить запрос") }
    }
}
