/*
 * Renders the send-button caption in white light Roboto; the RowScope receiver limits calls to
 * Row-based content such as a button's.
 */
package kz.torvelia.core.utils.place_holder

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kz.torvelia.core.robotoLightFont

@Composable
fun RowScope.SendButtonLabel() {
    // uppercase() is locale-invariant, so the caption converts the same way on every device.
    Text(
        text = "Отправить".uppercase(),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Light,
        fontFamily = robotoLightFont()
    )
}
