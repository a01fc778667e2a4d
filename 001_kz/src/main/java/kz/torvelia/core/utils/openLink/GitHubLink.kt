/*
 * Draws a tappable row with an icon and a bold handle, followed by a separate founder caption.
 * Both are emitted straight into the caller's layout, so the caller decides whether they stack or
 * sit side by side.
 */
package kz.torvelia.core.utils.openLink

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.languageIconPainter
import kz.torvelia.core.theme.optioColors

@Composable
fun GitHubLink(onClick: () -> Unit) {

    // Read once so the icon, the handle and the caption share the same theme palette.
    val optColors = optioColors()
    TextButton(
        onClick = onClick
    ) {
        Icon(
            painter = languageIconPainter,
            contentDescription = "GitHub",
            modifier = Modifier.size(20.dp),
            tint = optColors.textSecondary
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "@sampledev",
            color = optColors.textSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // This caption sits outside the TextButton, so taps on it never reach onClick.
    Text(
        text = "Founder: Sample Person",
        color = optColors.textMuted,
        fontSize = 14.sp,
        fontWeight = FontWeight.Light
    )
}
