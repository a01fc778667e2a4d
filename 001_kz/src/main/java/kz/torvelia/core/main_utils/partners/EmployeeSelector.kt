/*
 * The employee form's picker (a read-only field that opens a menu of id-to-title options) and the
 * phone text its phone field stores: what was typed, kept to digits, "+", spaces, brackets and
 * dashes (the caret stays where it was typed), at most 18 characters.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kz.torvelia.core.main_utils.partners.components.OdoTextField
import kz.torvelia.core.theme.optioColors

fun formatPhoneNumber(value: String): String = value.filter { it.isDigit() || it in "+ ()-" }.take(18)

@Composable
fun EmployeeSelector(
    label: String,
    value: String,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    options: List<Pair<String, String>>,
    placeholder: String = "",
    onSelect: (String) -> Unit,
) {
    Box {
        OdoTextField(
            value = value, onValueChange = {}, label = label, placeholder = placeholder, enabled = false,
            modifier = Modifier.fillMaxWidth().clickable { onExpandedChange(true) }.testTag("selector-$label"),
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange(false) }, modifier = Modifier.background(optioColors().card)) {
            options.forEach { (id, title) ->
                DropdownMenuItem(text = { Text(title) }, onClick = { onSelect(id); onExpandedChange(false) })
            }
        }
    }
}
