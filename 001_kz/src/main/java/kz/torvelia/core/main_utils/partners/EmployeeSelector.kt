/*
 * The employee form's picker (a read-only field that opens a menu of id-to-title options) and the
 * phone formatting its phone field stores: "+7 701 000 00 01", built from at most 11 digits, a
 * leading 8 read as 7.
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

fun formatPhoneNumber(value: String): String {
    val digits = value.filter { it.isDigit() }.let { if (it.startsWith("8")) "7" + it.drop(1) else it }.take(11)
    if (digits.isEmpty()) return if (value.startsWith("+")) "+" else ""
    val groups = listOf(1, 3, 3, 2, 2)
    var rest = digits
    return groups.mapNotNull { size -> rest.take(size).takeIf { it.isNotEmpty() }.also { rest = rest.drop(size) } }
        .joinToString(" ", prefix = "+")
}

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
