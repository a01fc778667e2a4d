/*
 * Draws two dashboard metric visuals from a snapshot, a line chart of its series and a progress
 * ring for its ratio, using the theme's accent colours; both helpers draw into the passed canvas
 * scope and size everything from it.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kz.torvelia.core.theme.OptioThemeColors

// Draws the metric series as a stroked line; values are flipped so larger ones sit higher.
private fun DrawScope.drawSeries(
    snapshot: DashboardMetricSnapshot,
    colors: OptioThemeColors,
    canvas: DrawScope,
) {
    val safeSeries = normalizedSeries(snapshot.series)
    // A single point is doubled so lastIndex is 1, not 0, and the x division below is safe; [0.4]
    // becomes a flat line across the width, while an empty series draws nothing.
    val points = if (safeSeries.size < 2) safeSeries + safeSeries else safeSeries
    // Maps 0 to 0.9 and 1 to 0.15 of the height.
    val levels = points.map { 0.9f - it * 0.75f }
    val pointsPath = Path()
    levels.forEachIndexed { index: Int, value: Float ->
        val x = canvas.size.width * index / levels.lastIndex
        val y = canvas.size.height * value
        if (index == 0) pointsPath.moveTo(x, y) else pointsPath.lineTo(x, y)
    }
    canvas.drawPath(
        path = pointsPath,
        color = colors.accent,
        style = Stroke(width = 5f, cap = StrokeCap.Round)
    )
}

// Draws a full background ring and an accent arc for the clamped ratio, starting at the top.
private fun DrawScope.drawRatioRing(
    snapshot: DashboardMetricSnapshot,
    colors: OptioThemeColors,
    canvas: DrawScope
) {
    // With no size given, the arc fills the whole draw area.
    canvas.drawArc(
        color = colors.accentSoft,
        startAngle = 0f,
        sweepAngle = 360f,
        useCenter = false,
        style = Stroke(width = 18f),
    )
    // 0° points right, so -90° starts at the top; a ratio of 0.25 sweeps 90° clockwise to the
    // right side.
    canvas.drawArc(
        color = colors.accent,
        startAngle = -90f,
        sweepAngle = snapshot.ratio.coerceIn(
            0f,
            1f
        ) * 360f,
        useCenter = false,
        style = Stroke(width = 18f, cap = StrokeCap.Round),
    )
}
