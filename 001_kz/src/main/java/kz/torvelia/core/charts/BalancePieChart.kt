/*
 * Draws a dashboard's charts with Compose. Only the pie/donut type has a real drawing: a ring of
 * arcs whose sizes are proportional to the data values, with a localized label, the total and a
 * tenge sign stacked in the centre. DashboardChart sends each ChartType to one composable.
 * SalesPieChart and MonthlyBarChart are fixed-colour shortcuts that call DashboardChart. The other
 * chart types only show a line of text.
 */
package kz.torvelia.core.charts

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

@Composable
fun BalancePieChart(
    data: List<Float>,
    colors: List<Color>,
    total: String
) {
    val oc = optioColors()
    val sum = data.sum()
    // Each value becomes its share of a full circle, e.g. data [1, 1, 2] sums to 4 and gives
    // sweeps [90, 90, 180].
    val sweepAngles = data.map { 360 * (it / sum) }

    Box(
        modifier = Modifier.padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Ring segments, starting from the top
        Canvas(modifier = Modifier.size(220.dp)) {
            // Canvas angles are measured clockwise from three o'clock, so -90 starts at the top;
            // with [90, 90, 180] the arcs cover -90..0, 0..90 and 90..270.
            var startAngle = -90f
            // colors is indexed by position; values past the end of colors use the accent
            // colour; empty data draws no arcs.
            sweepAngles.forEachIndexed { index, sweep ->
                drawArc(
                    color = colors.getOrElse(index) { oc.accent },
                    startAngle = startAngle,
                    sweepAngle = sweep,
                    useCenter = false,
                    style = Stroke(
                        width = 40f,
                        cap = StrokeCap.Round
                    )
                )
                // Advancing by the sweep makes each segment begin where the previous one ended.
                // The round caps reach half the 40-pixel stroke past each end, so neighbouring
                // segments overlap slightly.
                startAngle += sweep
            }
        }

        // Total shown in the centre of the ring
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // All four language variants go to localizedUiText, which picks the one shown.
            Text(
                text = localizedUiText("Общий баланс", "Жалпы баланс", "Total balance", "Toplam bakiye"),
                color = oc.textSecondary,
                fontSize = 14.sp
            )
            Text(
                text = total,
                color = oc.textPrimary,
                fontSize = 20.sp
            )
            Text(
                text = "₸",
                color = oc.accent,
                fontSize = 22.sp
            )
        }
    }
}

@Composable
fun DashboardChart(
    type: ChartType,
    data: List<Float>,
    labels: List<String> = emptyList(),
    colors: List<Color> = emptyList(),
    total: String? = null,
    modifier: Modifier = Modifier
) {
    // Pie and Donut draw the same ring; a null total is shown as an empty string.
    when (type) {
        is ChartType.Pie,
        is ChartType.Donut -> BalancePieChart(data, colors, total ?: "")

        is ChartType.Bar -> BarChart(data, labels, colors)
        is ChartType.Line -> LineChart(data, labels, colors)
        is ChartType.StackedBar -> StackedBarChart(data, labels, colors)
        is ChartType.Area -> AreaChart(data, labels, colors)
        is ChartType.Radar -> RadarChart(data, labels, colors)
        is ChartType.Bubble -> BubbleChart(data, labels, colors)
        is ChartType.Scatter -> ScatterChart(data, labels, colors)
        is ChartType.Histogram -> HistogramChart(data, labels, colors)
    }
}

@Composable
fun SalesPieChart(data: List<Float>) {
    // Only three colours are given, so data with more than three values goes past the end of
    // colors. total is the raw Float sum, e.g. 1.5 + 2.5 shows "4.0".
    DashboardChart(
        type = ChartType.Donut,
        data = data,
        colors = listOf(
            androidx.compose.ui.graphics.Color.Green,
            androidx.compose.ui.graphics.Color.Red,
            androidx.compose.ui.graphics.Color.Blue
        ),
        total = data.sum().toString()
    )
}

@Composable
fun MonthlyBarChart(data: List<Float>, labels: List<String>) {
    // Gives one blue colour, and BarChart's output does not depend on it.
    DashboardChart(
        type = ChartType.Bar,
        data = data,
        labels = labels,
        colors = listOf(androidx.compose.ui.graphics.Color(0xFF3B82F6))
    )
}




/**
 * Renders a single Text line instead of a graph, e.g. twelve values show "Bar chart (data size:
 * 12)".
 */
@Composable
fun BarChart(data: List<Float>, labels: List<String>, colors: List<Color>) {

    Text("Bar chart (data size: ${data.size})")
}

@Composable
fun LineChart(data: List<Float>, labels: List<String>, colors: List<Color>) {


    Text("Line chart (data size: ${data.size})")
}
@Composable
fun StackedBarChart(data: List<Float>, labels: List<String>, colors: List<Color>) {

    Text("Stacked Bar Chart (data: ${data.size})")
}

/**
 * Like the charts below, shows fixed text whatever data, labels and colors it receives.
 */
@Composable
fun AreaChart(data: List<Float>, labels: List<String>, colors: List<Color>) {

    Text("Area Chart")
}

@Composable
fun RadarChart(data: List<Float>, labels: List<String>, colors: List<Color>) {

    Text("Radar Chart")
}

@Composable
fun BubbleChart(data: List<Float>, labels: List<String>, colors: List<Color>) {

    Text("Bubble Chart")
}

@Composable
fun ScatterChart(data: List<Float>, labels: List<String>, colors: List<Color>) {

    Text("Scatter Chart")
}

@Composable
fun HistogramChart(data: List<Float>, labels: List<String>, colors: List<Color>) {

    Text("Histogram")
}
