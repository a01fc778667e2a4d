/*
 * Draws a mobile top bar with a back button on the left, the title centred in the space left over,
 * and an empty slot on the right. The caller passes onBack, which runs on tap, and the title,
 * which is shown in upper case. Text colour comes from the current theme.
 */
package kz.torvelia.core.utils.arrow_back

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.arrowBackIconPainter
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.robotoBoldFont
import kz.torvelia.core.theme.optioColors

@Composable
fun BackIconMobile(
    onBack: () -> Unit,
    title: String
) {
    val colors = optioColors()

    // The weighted Box takes all the spare width, so the Center arrangement has almost no effect
    // here.
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier.size(40.dp)
        ) {
            // Color.Unspecified keeps the painter's own colours instead of the default content
            // tint.
            Icon(
                painter = arrowBackIconPainter,
                contentDescription = localizedUiText("Назад", "Артқа", "Back", "Geri"),
                modifier = Modifier.size(40.dp),
                tint = Color.Unspecified
            )
        }
        // weight(1f) gives the title whatever width the two 40dp slots leave. On a 360dp row, the
        // 16dp padding on each side leaves 328dp, and the Box gets 248dp starting at 56dp. Its
        // centre is therefore at 180dp, the row's own centre.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = title.uppercase(),
                color = colors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = robotoBoldFont(),
                textAlign = TextAlign.Center
            )
        }
        Spacer(modifier = Modifier.size(40.dp)) // балансирует IconButton слева
    }
}
