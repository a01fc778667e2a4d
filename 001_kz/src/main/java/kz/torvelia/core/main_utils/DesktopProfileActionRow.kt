/*
 * One tappable row of the desktop profile menu: a tone-coloured icon badge, a title over a
 * subtitle, and a chevron; rows are separated by DesktopProfileActionDivider.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

/**
 * Draws one menu row. Because clickable comes before padding in the modifier chain, the 16 dp side
 * and 12 dp top and bottom padding is inside the tap area, so the whole row is the click target.
 * The tone gives the badge its fill, border and icon colours, each picked by colors.isDark so the
 * badge follows the light or dark theme.
 */
@Composable
fun DesktopProfileActionRow(
    icon: ImageVector,
    tone: ProfileMenuTone,
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {
    val colors = optioColors()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The badge is a 38 dp rounded square. With the row's 16 dp start padding and 14 dp
        // spacing, the texts start at 16 + 38 + 14 = 68 dp, which is the indent
        // DesktopProfileActionDivider uses.
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(tone.containerColor(colors.isDark), RoundedCornerShape(10.dp))
                .border(1.dp, tone.borderColor(colors.isDark), RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center
        ) {
            // No content description is given, so the icon adds nothing for screen readers; the
            // title next to it carries the meaning.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = tone.iconColor(colors.isDark))
        }
        // weight(1f) gives the texts whatever width the badge and chevron leave. Long text is cut
        // with an ellipsis, after one line for the title and two for the subtitle, rather than
        // pushing the chevron off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = colors.textSecondary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // The chevron uses the muted text colour, so it stays quieter than the title and subtitle.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = colors.textMuted)
    }
}

@Composable
fun DesktopProfileActionDivider() {
    // Indented past the icon badge, so the divider starts under the row texts.
    HorizontalDivider(modifier = Modifier.padding(start = 68.dp), color = optioColors().border)
}
