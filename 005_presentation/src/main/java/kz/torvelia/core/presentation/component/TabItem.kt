/*
 * Draws one tab as a clickable card with rounded top corners, its colors switching between
 * selected and unselected values from optioColors. Tapping anywhere on the tab calls onClick. When
 * canClose is true, a small round button calls onClose. The title fills the width left over and is
 * cut with an ellipsis, so the tab stays between 128 and 190 dp wide.
 */
package kz.torvelia.core.presentation.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

@Composable
fun TabItem(
    title: String,
    isSelected: Boolean,
    canClose: Boolean,
    onClick: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = optioColors()
    // Selected tabs use the stronger card color, primary text and the accent border. Unselected
    // tabs use panel, secondary text and the plain border.
    val backgroundColor = if (isSelected) colors.cardStrong else colors.panel
    val contentColor = if (isSelected) colors.textPrimary else colors.textSecondary
    val borderColor = if (isSelected) colors.accent else colors.border
    // Only the top corners are rounded, so the bottom edge stays square.
    val shape = RoundedCornerShape(
        topStart = 7.dp,
        topEnd = 7.dp,
    )
    val stroke = BorderStroke(1.dp, borderColor)

    Surface(
        modifier = Modifier
            .widthIn(min = 128.dp, max = 190.dp)
            .clickable(onClick = onClick),
        shape = shape,
        color = backgroundColor,
        border = stroke,
    ) {
        Row(
            modifier = Modifier.padding(
                start = 12.dp,
                top = 8.dp,
                end = if (canClose) 6.dp else 12.dp,
                bottom = 8.dp,
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
            if (canClose) {
                Spacer(Modifier.width(6.dp))
                Surface(
                    modifier = Modifier
                        .size(20.dp)
                        .clickable(onClick = onClose),
                    shape = RoundedCornerShape(999.dp),
                    color = colors.border.copy(alpha = if (isSelected) 0.28f else 0.14f),
                ) {
                    Text(
                        text = "×",
                        modifier = Modifier.padding(bottom = 1.dp),
                        color = contentColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                    )
                }
            }
        }
    }
}
