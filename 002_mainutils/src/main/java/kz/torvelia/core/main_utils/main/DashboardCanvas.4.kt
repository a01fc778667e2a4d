/*
 * Draws the dashboard's loading placeholder: three cards in a wrapping row, sized for desktop or
 * mobile, each filled by skeletonCardContent. One animated gradient brush is built once and handed
 * to every card, so all placeholders shimmer in step. A separate helper scales a series of values
 * into fractions of their largest value.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import kz.torvelia.core.isDesktop
import kz.torvelia.core.theme.optioColors

// Placeholder cards shown while the dashboard widgets are loading.
@Composable
private fun DashboardCanvasSkeleton() {
    val colors = optioColors()
    // The brush is created once here and shared by all three cards, so their shimmer stays in
    // phase.
    val shimmerBrush = rememberDashboardShimmerBrush()
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The first card is shorter: 280x140 dp versus 360x196 dp on desktop, and full width at
        // 122 versus 176 dp on mobile.
        repeat(3) { index ->
            val cardModifier = if (isDesktop()) {
                Modifier.width(if (index == 0) 280.dp else 360.dp)
            } else {
                Modifier.fillMaxWidth()
            }
            val cardHeight = if (isDesktop()) {
                if (index == 0) 140.dp else 196.dp
            } else {
                if (index == 0) 122.dp else 176.dp
            }

            Card(
                modifier = cardModifier.height(cardHeight),
                shape = RoundedCornerShape(if (isDesktop()) 8.dp else 12.dp),
                colors = CardDefaults.cardColors(containerColor = colors.card),
                border = BorderStroke(1.dp, colors.border.copy(alpha = 0.65f)),
            ) {
                skeletonCardContent(shimmerBrush, index)
            }
        }
    }
}

@Composable
private fun rememberDashboardShimmerBrush(): Brush {
    val colors = optioColors()
    val transition = rememberInfiniteTransition(label = "dashboard-shimmer")
    // The offset runs linearly from -0.7 to 1.7 every 950 ms, then jumps back to -0.7 and repeats.
    val offset by transition.animateFloat(
        initialValue = -0.7f,
        targetValue = 1.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 950, easing = LinearEasing),
        ),
        label = "dashboard-shimmer-offset",
    )
    // The band is 0.4 x 900 = 360 px wide. At offset -0.7 it spans -630..-270 px, and at 1.7 it
    // spans 1530..1890 px, so it sweeps in from the left and leaves at the right.
    return Brush.linearGradient(
        colors = listOf(
            colors.border.copy(alpha = 0.2f),
            colors.accent.copy(alpha = 0.35f),
            colors.border.copy(alpha = 0.2f),
        ),
        start = Offset(offset * 900f, 0f),
        end = Offset((offset + 0.4f) * 900f, 0f),
    )
}

// Scales the last seven values into 0.08..1 relative to their maximum.
internal fun normalizedSeries(source: List<Float>): List<Float> {
    // An empty input becomes [0f], so the result is never empty.
    val values = source.takeLast(7).ifEmpty { listOf(0f) }
    // A zero or negative maximum falls back to 1 to avoid dividing by it. For example, [2, 4, 0]
    // gives max 4 and results 0.5, 1 and 0.08, the last raised to the floor.
    val maxValue = values.maxOrNull()?.takeIf { it > 0f } ?: 1f
    return values.map { (it / maxValue).coerceIn(0.08f, 1f) }
}
