/*
 * Renders the add/edit form for a manufacturer item inside a dialog column. The caller owns every
 * field value through MutableState holders, so the text survives recomposition and the caller can
 * reset it. Each field writes straight into its state, and nothing is checked until Save. Save
 * builds a fresh ManufacturerItem from the current states and the kind; when editing, it also
 * keeps the original item's id, stock, source and active flag. A separate header button flips the
 * active flag in two taps and passes the result to the same onSave callback, while Cancel only
 * calls onDismiss.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.OptioThemeColors

@Composable
internal fun ColumnScope.ManufacturerItemDialogContent(
    item: ManufacturerItem?,
    kind: ManufacturerItemKind,
    colors: OptioThemeColors,
    nameState: MutableState<String>,
    skuState: MutableState<String>,
    barcodeState: MutableState<String>,
    unitState: MutableState<String>,
    purchaseState: MutableState<String>,
    saleState: MutableState<String>,
    statusChangePendingState: MutableState<Boolean>,
    onSave: (ManufacturerItem) -> Unit,
    onDismiss: () -> Unit
) {
    // Scrolls vertically so every field stays reachable when the keyboard or a small screen leaves
    // less height than the form needs.
    Column(
        modifier = Modifier
            .padding(18.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the title the remaining width, which keeps the toggle button pinned
            // to the right edge.
            Text(
                text = if (item == null) {
                    // A null item means creation mode, so the title names the kind being added
                    // through the "kind" placeholder.
                    manufacturerText(ManufacturerText.NewItem, "kind" to manufacturerText(kind.text))
                } else {
                    manufacturerText(ManufacturerText.EditItem)
                },
                color = colors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // Only existing items can be activated or deactivated; in creation mode the Save
            // button always builds the item as active.
            if (item != null) {
                TextButton(
                    onClick = {
                        // The first tap arms the status change, the second one applies it.
                        if (statusChangePendingState.value) {
                            // The copy is made from the item as passed in, so any edited field
                            // text is not part of this save.
                            onSave(item.copy(isActive = !item.isActive))
                        } else {
                            statusChangePendingState.value = true
                        }
                    }
                ) {
                    // The label reads the pending flag, so it can change after the first tap.
                    ToggleActiveLabel(item = item, colors = colors, pending = statusChangePendingState.value)
                }
            }
        }
        OutlinedTextField(
            value = nameState.value,
            onValueChange = { nameState.value = it },
            label = { Text(manufacturerText(ManufacturerText.Name)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OutlinedTextField(
                value = skuState.value,
                onValueChange = { skuState.value = it },
                label = { Text(manufacturerText(ManufacturerText.Sku)) },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            OutlinedTextField(
                value = barcodeState.value,
                onValueChange = { barcodeState.value = it },
                label = { Text(manufacturerText(ManufacturerText.Barcode)) },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
        }
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OutlinedTextField(
                value = unitState.value,
                onValueChange = { unitState.value = it },
                label = { Text(manufacturerText(ManufacturerText.Unit)) },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            // Only digits are kept, so pasted text like "1 200,50" becomes "120050"; spaces,
            // separators and signs are dropped before the value reaches the state.
            OutlinedTextField(
                value = purchaseState.value,
                onValueChange = { purchaseState.value = it.filter { char -> char.isDigit() } },
                label = { Text(manufacturerText(ManufacturerText.PurchaseCost)) },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
        }
        OutlinedTextField(
            value = saleState.value,
            onValueChange = { saleState.value = it.filter { char -> char.isDigit() } },
            label = { Text(manufacturerText(ManufacturerText.SalePrice)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End
        ) {
            TextButton(onClick = onDismiss) { Text(manufacturerText(ManufacturerText.Cancel)) }
            // The button is enabled only once the name contains a non-blank character.
            Button(
                onClick = {
                    onSave(
                        ManufacturerItem(
                            id = item?.id,
                            name = nameState.value.ifBlank { manufacturerText(kind.text) },
                            sku = skuState.value.ifBlank { "${kind.skuPrefix}${nameState.value.hashCode().toString().takeLast(5)}" }
                                .let { if (it.startsWith(kind.skuPrefix)) it else "${kind.skuPrefix}$it" },
                            barcode = barcodeState.value,
                            unit = unitState.value.ifBlank { "шт" },
                            kind = kind,
                            stock = item?.stock,
                            purchasePriceTenge = purchaseState.value.toLongOrNull() ?: 0L,
                            salePriceTenge = saleState.value.toLongOrNull() ?: 0L,
                            isActive = item?.isActive ?: true,
                            source = item?.source
                        )
                    )
                },
                enabled = nameState.value.isNotBlank(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = colors.accent)
            ) {
                Text(manufacturerText(ManufacturerText.Save))
            }
        }
    }
}
