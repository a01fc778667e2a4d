/*
 * Renders a form for posting a manufacturing job's finished output and actual material use, then
 * submits it. All form values live in state holders the caller owns: text fields, two per-material
 * maps keyed by productId, and busy, confirmed and error flags. The form and the save path
 * therefore read the same values, and the values outlast recomposition. Each input's change
 * callback goes through a small setter. Save calls saveJob, which builds a PostManufacturingJob
 * from the current state and posts it in the caller's coroutine scope. While a post runs, busy
 * disables every control.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.ManufacturingConsumptionInput
import kz.torvelia.core.operations.ManufacturingJob
import kz.torvelia.core.operations.ManufacturingMaterial
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.PostManufacturingJob
import kz.torvelia.core.theme.optioColors

private fun goodChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun rejectedChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun reasonChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun batchChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun expiryChanged(state: MutableState<String>, it: String) {
    state.value = it
}

/**
 * Entries are keyed by productId, so two planned materials with the same productId would share one
 * entry and one value.
 */
private fun quantityChanged(
    quantities: SnapshotStateMap<String, String>,
    m: ManufacturingMaterial,
    it: String
) {
    quantities[m.productId] = it
}

private fun lossChanged(
    losses: SnapshotStateMap<String, String>,
    m: ManufacturingMaterial,
    it: String
) {
    losses[m.productId] = it
}

private fun confirmedChanged(state: MutableState<Boolean>, it: Boolean) {
    state.value = it
}

// True when the rejected quantity, as typed, is above zero.
private fun hasRejects(rejected: String): Boolean = decimal(rejected).toDoubleOrNull()?.let { it > 0.0 } == true

/**
 * Reads every state value before launching, so edits made while the request runs don't change what
 * is sent. Setting busy first disables the Save button right away, which blocks a second submit
 * during the same call.
 */
private fun saveJob(
    job: ManufacturingJob,
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    goodState: MutableState<String>,
    rejectedState: MutableState<String>,
    reasonState: MutableState<String>,
    batchState: MutableState<String>,
    expiryState: MutableState<String>,
    quantities: SnapshotStateMap<String, String>,
    losses: SnapshotStateMap<String, String>,
    api: OptioOperationsApi,
    onSaved: (ManufacturingJob) -> Unit,
) {
    busyState.value = true
    errorState.value = null
    // The idempotency key depends only on the job id: job "42" always gives "mfg:42", so repeated
    // saves of one job send the same key. A material with no map entry falls back to "" for actual
    // and "0" for scrap, the same defaults the editor shows.
    val request = PostManufacturingJob(
        jobId = job.id,
        idempotencyKey = "mfg:${job.id}",
        goodQuantity = decimal(goodState.value),
        rejectQuantity = decimal(rejectedState.value),
        rejectReason = if (hasRejects(rejectedState.value)) {
            reasonState.value.trim()
        } else {
            ""
        },
        batchNumber = batchState.value.trim(),
        expiry = expiryState.value.trim(),
        materials = job.plannedMaterials.map { material ->
            ManufacturingConsumptionInput(
                productId = material.productId,
                quantity = decimal(
                    quantities[material.productId] ?: ""
                ),
                lossQuantity = decimal(
                    losses[material.productId] ?: "0"
                ),
            )
        },
    )
    // onSaved runs only when the post returns. On an exception, its message becomes the error; if
    // the message is null, the exception's text is used. The finally block clears busy on both paths, so
    // the form becomes editable again.
    scope.launch {
        try {
            onSaved(api.postManufacturingJob(request))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorState.value = e.message ?: e.toString()
        } finally {
            busyState.value = false
        }
    }
}

@Composable
fun ColumnScope.ManufacturingPostingEditorContent(
    job: ManufacturingJob,
    good: MutableState<String>,
    rejected: MutableState<String>,
    reason: MutableState<String>,
    batch: MutableState<String>,
    expiry: MutableState<String>,
    quantities: SnapshotStateMap<String, String>,
    losses: SnapshotStateMap<String, String>,
    scope: CoroutineScope,
    api: OptioOperationsApi,
    onSaved: (ManufacturingJob) -> Unit,
    busy: MutableState<Boolean>,
    confirmed: MutableState<Boolean>,
    error: MutableState<String?>,
    onRefresh: () -> Unit,
) {
    // Heading line: output name, warehouse and recipe revision.
    Text(
        "${job.recipe.outputName} · ${job.warehouseName} · v${job.recipe.revision}",
    )
    val unit = job.recipe.outputUnit
    MfgInput(
        "${MfgText.Good.label()} · $unit",
        good.value,
        !busy.value,
        true,
    ) { goodChanged(good, it) }
    MfgInput(
        "${MfgText.Reject.label()} · $unit",
        rejected.value,
        !busy.value,
        true,
    ) { rejectedChanged(rejected, it) }
    // A rejection reason is only asked for when some output is rejected
    if (hasRejects(rejected.value)) {
        // When this field is hidden, its earlier text remains in reason, but saveJob sends an
        // empty reason. For example, typing a reason, then changing rejected from "2" back to "0",
        // leaves that reason out of the request.
        MfgInput(
            MfgText.RejectReason.label(),
            reason.value,
            !busy.value,
        ) { reasonChanged(reason, it) }
    }
    MfgInput(
        MfgText.Batch.label(),
        batch.value,
        !busy.value,
    ) { batchChanged(batch, it) }
    MfgInput(
        MfgText.Expiry.label(),
        expiry.value,
        !busy.value,
    ) { expiryChanged(expiry, it) }
    // Each planned material gets a divider, a plan summary and two inputs, in the order given by
    // plannedMaterials.
    job.plannedMaterials.forEach { material ->
        HorizontalDivider()
        Text(
            "${material.name} · ${MfgText.Plan.label()} " +
                    "${material.plannedQuantity} ${material.unit}",
        )
        MfgInput(
            MfgText.Actual.label(),
            quantities[material.productId] ?: "",
            !busy.value,
            true,
        ) { quantityChanged(quantities, material, it) }
        MfgInput(
            MfgText.Loss.label(),
            losses[material.productId] ?: "0",
            !busy.value,
            true,
        ) { lossChanged(losses, material, it) }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = confirmed.value,
            onCheckedChange = { confirmedChanged(confirmed, it) },
            enabled = !busy.value,
        )
        Text(
            MfgText.Confirm.label(),
        )
    }
    // The error row and its Refresh button appear only while error is non-null. Refresh is
    // disabled during a post.
    error.value?.let { value ->
        Text(
            value,
            color = optioColors().danger,
        )
        TextButton(
            onClick = onRefresh,
            enabled = !busy.value,
        ) { Text("Refresh") }
    }
    // Save needs the confirmation box ticked and no post in flight. This composable never resets
    // confirmed after a save.
    Button(
        onClick = {
            saveJob(job, scope, busy, error, good, rejected, reason, batch, expiry, quantities, losses, api, onSaved)
        },
        enabled = confirmed.value && !busy.value,
    ) { Text("Save") }
}
