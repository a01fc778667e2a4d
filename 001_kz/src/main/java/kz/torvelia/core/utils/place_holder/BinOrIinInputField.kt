/*
 * Wraps the shared text field for twelve-digit BIN or IIN entry, while the caller owns the value.
 */
package kz.torvelia.core.utils.place_holder

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType

@Composable
fun BinOrIinInputField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    onSubmit: (String) -> Unit,
) {
    // The counter reads value, so it only updates once the caller stores the filtered text.
    OptioTextField(
        label = label,
        value = value,
        // Keep digits only, at most 12 of them
        onValueChange = { s -> onValueChange(s.filter { it.isDigit() }.take(12)) },
        keyboardType = KeyboardType.Number,
        errorText = "${value.length}/12",
        maxLength = 12,
        onMaxLengthReached = onSubmit
    )
}
