/*
 * One stat card of the admin overview: icon, label, big value, a progress bar in the card's accent
 * colour and a short note under it.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The card has a fixed 220dp width, so cards placed side by side stay the same size whatever their
 * label or value length. progress is a fraction of the bar: 0.5 fills half of it.
 */
@Composable
internal fun AdminStatCard(
    label: String,
    value: String,
    delta: String,
    progress: Float,
    icon: ImageVector,
    accent: Color,
) {
    // background and border share the 12dp shape, so the 1dp outline follows the filled corners.
    // padding comes after both, so it insets only the content and not the fill.
    Column(
        modifier = Modifier
            .width(220.dp)
            .background(adminCard(), RoundedCornerShape(12.dp))
            .border(1.dp, adminBorder(), RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The accent colour appears twice: faintly, as a 16% alpha fill behind the icon, and
            // in full on the icon itself. The 18dp icon in the 30dp box leaves 6dp around it.
            Box(
                modifier = Modifier.size(30.dp).background(accent.copy(alpha = 0.16f), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = accent)
            }
            Text(label, color = adminTextSecondary(), fontSize = 12.sp)
        }
        Text(value, color = adminTextPrimary(), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // progress is passed as a lambda, so the indicator reads it when drawing. The cardStrong
        // track shows the unfilled remainder.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth(),
            color = accent,
            trackColor = adminCardStrong(),
        )
        // delta is shown exactly as the caller formats it. No sign or unit is added here.
        Text(delta, color = adminTextMuted(), fontSize = 11.sp)
    }
}
