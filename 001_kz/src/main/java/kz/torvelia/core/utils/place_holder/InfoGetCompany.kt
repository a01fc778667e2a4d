/*
 * Draws a bordered single-line text input with a grey placeholder label, sized by platform and
 * preceded by a 16dp gap. Editability is worked out once per composition from the enabled flag and
 * whether the value is empty. That single result drives the field's enabled state, its text colour
 * and whether edits reach the caller.
 */
package kz.torvelia.core.utils.place_holder

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.getPlatform
import kz.torvelia.core.robotoLightFont

@Composable
fun InfoGetCompany(
    label: String,
    value: String,
    enabled: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit = {}
) {
    val platform = getPlatform().name
    // A platform name containing "desktop" in any letter case gets a fixed 360dp width in the Box
    // below; every other platform fills the available width.
    val isWeb = platform.lowercase().contains("desktop")

    // Uses parent's enabled parameter
    val actualEnabled = enabled || value.isEmpty() // Allow editing when field is empty

    // The spacer is emitted as a sibling before the Box, so its 16dp height adds space only when
    // the parent stacks children vertically.
    Spacer(Modifier.height(16.dp))

    Box(
        modifier = Modifier
            .then(
                if (isWeb)
                    Modifier.width(360.dp)
                else
                    Modifier.fillMaxWidth()
            )
            .height(44.dp)
            .border(1.dp, Color.Gray, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // The label works as a placeholder: it is drawn only while the value is empty, and because
        // Box stacks its children, the text field is layered over it.
        if (value.isEmpty()) {
            Text(
                text = label,
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Light,
                fontFamily = robotoLightFont()
            )
        }
        // Because actualEnabled is enabled or empty, a field with enabled=false still accepts
        // input while empty; once the value becomes "A", it turns false and the field locks in
        // grey.
        BasicTextField(
            value = value,
            onValueChange = {
                if (actualEnabled) { // Only allow changes if enabled
                    onValueChange(it)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = actualEnabled,
            textStyle = TextStyle(
                color = if (actualEnabled) Color.Black else Color.Gray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Light,
                fontFamily = robotoLightFont()
            ),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true
        )
    }
}
