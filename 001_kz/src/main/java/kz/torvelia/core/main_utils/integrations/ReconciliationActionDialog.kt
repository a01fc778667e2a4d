/*
 * Shows a dialog for applying a reconciliation action to one mismatch, collecting a required
 * reason and, for the "map" action only, an external ID. The edited text lives in local Compose
 * state, reconciliationActionCanSubmit decides whether Confirm is enabled, and Confirm hands both
 * values to onConfirm after trimming them.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.operations.OperationReconciliationMismatchDto

@Composable
fun ReconciliationActionDialog(
    mismatch: OperationReconciliationMismatchDto?,
    action: String?,
    onConfirm: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Nothing is drawn while either argument is null, so the caller shows or hides the dialog by
    // setting or clearing them.
    if (mismatch == null || action == null) return

    // Keying on mismatchId and action resets both fields whenever another mismatch or action is
    // opened; the external ID starts as the mismatch's current value.
    var externalId by remember(mismatch.mismatchId, action) { mutableStateOf(mismatch.externalId) }
    var reason by remember(mismatch.mismatchId, action) { mutableStateOf("") }
    // This is recomputed on every recomposition, so the button's enabled state follows each
    // keystroke.
    val canConfirm = reconciliationActionCanSubmit(action, externalId, reason)

    AdaptiveFormAlert(
        onDismissRequest = onDismiss,
        title = { Text(reconciliationActionLabel(action)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Text("${mismatch.entityType} · ${mismatch.mismatchType}")
                // The case-insensitive check matches the one in reconciliationActionCanSubmit, so
                // the ID field appears exactly when an ID is required.
                if (action.equals("map", ignoreCase = true)) {
                    OutlinedTextField(
                        value = externalId,
                        onValueChange = { externalId = it },
                        label = { Text("External ID") },
                        supportingText = { Text("ID in the external system") },
                        singleLine = true,
                    )
                }
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text("Reason") },
                    supportingText = { Text("Required") },
                    minLines = 2,
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(externalId.trim(), reason.trim()) },
                enabled = canConfirm,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = rcActionColor(action)),
            ) {
                Text("Confirm")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/**
 * Whitespace-only text counts as blank, which matches the trimming done on confirm. For example,
 * "Map" with reason "dup" and ID "  " gives false, while any other action with reason "dup" and an
 * empty ID gives true.
 */
internal fun reconciliationActionCanSubmit(action: String, externalId: String, reason: String): Boolean =
    reason.isNotBlank() && (!action.equals("map", ignoreCase = true) || externalId.isNotBlank())
