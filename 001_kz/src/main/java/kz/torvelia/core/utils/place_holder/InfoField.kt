/*
 * Supplies a labelled text input that passes every setting straight through to OptioTextField,
 * with defaults for keyboard, autofill type, transformation and trailing slot.
 */
package kz.torvelia.core.utils.place_holder

import androidx.compose.runtime.Composable
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation

@Composable
fun InfoField(
    label: String,
    value: String,
    enabled: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    contentType: ContentType? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingContent: @Composable (() -> Unit)? = null,
    onValueChange: (String) -> Unit = {},
) {
    // No argument is altered; the default onValueChange ignores edits, so a caller that omits it
    // never sees its value change.
    OptioTextField(
        label = label,
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        keyboardType = keyboardType,
        contentType = contentType,
        visualTransformation = visualTransformation,
        trailingContent = trailingContent,
    )
}
