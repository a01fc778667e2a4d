package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.getPlatform
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.operations.OperationUpsertWarehouseRequest
import kz.torvelia.core.theme.optioColors

/**
 * Form for creating a warehouse: an AlertDialog on desktop, an adaptive full-size card elsewhere.
 */
@Composable
private fun CreateWarehouseDialog(
    onDismiss: () -> Unit,
    onCreate: (OperationUpsertWarehouseRequest, (String) -> Unit) -> Unit
) {
    // Theme colours for the mobile card and for the desktop dialog's default row and error text.
    val colors = optioColors()
    // The platform name is lowercased and checked for "desktop", so any casing matches; this one
    // flag picks between the AlertDialog and the full-size card.
    val isDesktop = getPlatform().name.lowercase().contains("desktop")
    // Form state is declared before the branch, and remember keeps it across recompositions, so
    // typed values survive redraws.
    var name by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var isDefault by remember { mutableStateOf(false) }
    // Goes true when a valid submit starts and back to false only when onCreate invokes its
    // message callback; while true, Create and Cancel are disabled and the desktop dialog ignores
    // dismiss requests.
    var saving by remember { mutableStateOf(false) }
    // Null means no message to show. Editing the name or starting a submit clears it; editing the
    // address or toggling the switch does not.
    var error by remember { mutableStateOf<String?>(null) }

    // Non-desktop path: it renders the card and returns early, so the AlertDialog below is never
    // composed on these platforms.
    if (!isDesktop) {
        // AdaptiveFormContainer receives the same dismiss handler and the saving flag that gate
        // the buttons inside the card.
        AdaptiveFormContainer(onDismiss, saving) {
            // imePadding adds the on-screen keyboard's inset as padding, so the fields and the
            // bottom button row stay above the keyboard.
            Card(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(14.dp)
                    .imePadding(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = colors.card),
                border = BorderStroke(1.dp, colors.border)
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        text = text(OptioStringKey.OperationsWarehouseCreateTitle),
                        color = colors.textPrimary,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 18.sp
                    )
                    Text(
                        text = text(OptioStringKey.OperationsWarehouseCreateSubtitle),
                        color = colors.textMuted,
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.height(2.dp))

                    // Typing in the name clears any shown error, so a "name required" or a
                    // returned message disappears as soon as the user corrects the input.
                    OutlinedTextField(
                        value = name,
                        onValueChange = {
                            name = it
                            error = null
                        },
                        label = { Text(text(OptioStringKey.WarehouseName)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The address is multi-line and optional; it is only trimmed on submit and may
                    // be sent as an empty string.
                    OutlinedTextField(
                        value = address,
                        onValueChange = { address = it },
                        label = { Text(text(OptioStringKey.WarehouseAddress)) },
                        singleLine = false,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Default-warehouse toggle: the weighted text column takes the free width so
                    // the Switch stays at the right edge.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.cardStrong, RoundedCornerShape(8.dp))
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            Text(
                                text = text(OptioStringKey.WarehouseDefault),
                                color = colors.textPrimary,
                                fontWeight = FontWeight.Bold
                            )
                            // The caption follows the Switch state on every recomposition, showing
                            // the yes or no string.
                            Text(
                                text = if (isDefault) text(OptioStringKey.WarehouseDefaultYes) else text(OptioStringKey.WarehouseDefaultNo),
                                color = colors.textMuted,
                                fontSize = 12.sp
                            )
                        }
                        Switch(
                            checked = isDefault,
                            onCheckedChange = { isDefault = it }
                        )
                    }

                    // error is a delegated property, so it cannot be smart-cast after the null
                    // check; orEmpty supplies the non-null String that Text needs.
                    if (error != null) {
                        Text(
                            text = error.orEmpty(),
                            color = colors.danger
                        )
                    }
                    // The weighted spacer takes all leftover height in the full-size column,
                    // pushing the button row to the bottom of the card.
                    Spacer(modifier = Modifier.weight(1f))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Cancel is blocked during a save, so the form cannot be closed while a
                        // request is in flight.
                        OutlinedButton(onClick = onDismiss, enabled = !saving) {
                            Text(text(OptioStringKey.Cancel))
                        }
                        Spacer(modifier = Modifier.width(10.dp))
                        // The click handler trims the name and validates it before building the
                        // request. The blank check matches the enabled condition, so
                        // whitespace-only input such as "  " never reaches onCreate.
                        Button(
                            onClick = {
                                val trimmedName = name.trim()
                                if (trimmedName.isBlank()) {
                                    // A trimmed-blank name sets the required message and returns
                                    // from the lambda without touching saving.
                                    error = text(OptioStringKey.OperationsWarehouseCreateNameRequired)
                                    return@Button
                                }
                                saving = true
                                error = null
                                onCreate(
                                    OperationUpsertWarehouseRequest(
                                        name = trimmedName,
                                        address = address.trim(),
                                        isDefault = isDefault
                                    )
                                ) { message ->
                                    saving = false
                                    // onCreate reports back through this callback. For example, if
                                    // it passes "Name taken", saving resets to false, the buttons
                                    // re-enable and the text appears in danger colour, so the user
                                    // can edit and retry.
                                    error = message
                                }
                            },
                            enabled = name.trim().isNotBlank() && !saving
                        ) {
                            // The label switches to the "creating" string while saving, the only
                            // progress cue in this form.
                            Text(
                                if (saving) text(OptioStringKey.OperationsWarehouseCreating)
                                else text(OptioStringKey.OperationsWarehouseCreate)
                            )
                        }
                    }
                }
            }
        }
        // Ends the non-desktop branch. Without it, the desktop dialog would also be composed on
        // top of the card.
        return
    }

    // Desktop form: the same state and submit flow, shown as a modal dialog.
    AlertDialog(
        onDismissRequest = {
            if (!saving) onDismiss()
        },
        confirmButton = {
            Button(
                onClick = {
                    val trimmedName = name.trim()
                    if (trimmedName.isBlank()) {
                        // Same guard as the mobile button: a blank trimmed name shows the required
                        // message and skips onCreate.
                        error = text(OptioStringKey.OperationsWarehouseCreateNameRequired)
                        return@Button
                    }
                    saving = true
                    error = null
                    onCreate(
                        OperationUpsertWarehouseRequest(
                            name = trimmedName,
                            address = address.trim(),
                            isDefault = isDefault
                        )
                    ) { message ->
                        saving = false
                        // The message from onCreate ends the saving state and is shown under the
                        // fields, leaving the dialog open for another attempt.
                        error = message
                    }
                },
                enabled = name.isNotBlank() && !saving
            ) {
                // Button label follows saving, as in the mobile card.
                Text(
                    if (saving) text(OptioStringKey.OperationsWarehouseCreating)
                    else text(OptioStringKey.OperationsWarehouseCreate)
                )
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, enabled = !saving) {
                // The dismiss button calls onDismiss directly but is disabled while saving,
                // matching the guard in onDismissRequest.
                Text(text(OptioStringKey.Cancel))
            }
        },
        title = { Text(text(OptioStringKey.OperationsWarehouseCreateTitle)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Editing the name clears error here as well, so the dialog behaves like the card.
                OutlinedTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        error = null
                    },
                    label = { Text(text(OptioStringKey.WarehouseName)) },
                    singleLine = true
                )
                // Unlike the mobile field, singleLine is left at its default here.
                OutlinedTextField(
                    value = address,
                    onValueChange = { address = it },
                    label = { Text(text(OptioStringKey.WarehouseAddress)) }
                )
                // Same default toggle row as the mobile card, using the same background, padding
                // and weighted text column.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.cardStrong, RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Title of the toggle row, drawn in bold in the primary text colour.
                        Text(text(OptioStringKey.WarehouseDefault), color = colors.textPrimary, fontWeight = FontWeight.Bold)
                        Text(
                            text = if (isDefault) text(OptioStringKey.WarehouseDefaultYes) else text(OptioStringKey.WarehouseDefaultNo),
                            color = colors.textMuted,
                            fontSize = 12.sp
                        )
                    }
                    // Toggling only updates local state; the value is read when the request is
                    // built on submit.
                    Switch(checked = isDefault, onCheckedChange = { isDefault = it })
                }
                if (error != null) {
                    // orEmpty is needed for the same reason as in the card: the delegated error
                    // cannot be smart-cast after the null check.
                    Text(error.orEmpty(), color = colors.danger)
                }
            }
        }
    )
}
