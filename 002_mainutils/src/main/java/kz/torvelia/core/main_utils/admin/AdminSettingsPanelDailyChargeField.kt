/*
 * Renders a single-line text field, at most 360 dp wide, that edits the daily charge kept in a
 * string state owned by the caller.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AdminSettingsPanelDailyChargeField(
    val dailyCharge: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: FlowRowScope,
    ) {
        // The digit filter runs on every edit, so typing or pasting "12a3" stores "123", and a
        // minus sign or decimal point is dropped. The stored text is therefore empty or a
        // non-negative whole number, and it is never converted to a number here.
        OutlinedTextField(
            value = dailyCharge.value,
            // Only digits are kept from the typed text.
            onValueChange = remember { { value: String -> dailyCharge.value = value.filter(Char::isDigit) } },
            modifier = Modifier.widthIn(max = 360.dp),
            label = { Text("Daily charge") },
            placeholder = null,
            leadingIcon = null,
            trailingIcon = null,
            prefix = null,
            suffix = null,
            supportingText = null,
            keyboardActions = androidx.compose.foundation.text.KeyboardActions.Default,
            singleLine = true,
            interactionSource = null,
        )
    }
}
