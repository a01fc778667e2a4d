/*
 * Two small composables draw warehouse labels in theme colours from optioColors: a rounded badge
 * and a label-over-value line. Both pass the label through warehouseUiText, while the value in the
 * card line is shown as given.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

/**
 * The 999.dp corner radius is more than half the badge's height, so the ends come out fully
 * rounded as a pill whatever the text length.
 */
@Composable
internal fun WarehouseBadge(label: String) {
    val colors = optioColors()
    Box(
        modifier = Modifier
            .background(colors.card, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = warehouseUiText(label),
            color = colors.textSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The label sits above the value with a 2.dp gap, in muted colour at a smaller size.
 */
@Composable
internal fun WarehouseCardLine(label: String, value: String) {
    val colors = optioColors()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = warehouseUiText(label),
            color = colors.textMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
        // Unlike the label, the value skips warehouseUiText and appears exactly as passed in.
        Text(
            text = value,
            color = colors.textPrimary,
            fontSize = 13.sp,
        )
    }
}
