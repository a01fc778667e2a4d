/*
 * Renders a supplier picker that shows the current choice on a button and passes a picked id up
 * through select. Only the menu's open state is kept here; the caller owns the selected id, so the
 * label changes only after the caller passes a new selected.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kz.torvelia.core.operations.B2bSupplierChoice

// A labelled button that opens a dropdown list of supplier choices, with an extra entry for no choice.
@Composable
internal fun B2bChoice(
    label: String,
    choices: List<B2bSupplierChoice>,
    selected: String,
    empty: String,
    select: (String) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        Column {
            Text(label, style = MaterialTheme.typography.labelMedium)
            OutlinedButton(onClick = { expanded = true }) {
                // When selected matches no choice, or the matching row's name is null, the button
                // shows empty instead.
                Text(choices.firstOrNull { it.id == selected }?.name ?: empty, maxLines = 1)
            }
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Choosing this entry sends an empty string id, which the label lookup above shows as
            // empty unless some choice also has an empty id.
            DropdownMenuItem(text = { Text(empty) }, onClick = { select(""); expanded = false })
            // Every item closes the menu after reporting its id, just as the no-choice entry does.
            choices.forEach { row ->
                DropdownMenuItem(text = { Text(row.name.orEmpty()) }, onClick = {
                    select(row.id)
                    expanded = false
                })
            }
        }
    }
}
