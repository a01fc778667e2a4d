/*
 * Builds the Compose header, summary row and filter strip for one route day. All state comes from
 * the caller: the route day, the loading and map flags and the selected filter are passed in, and
 * clicks go back through callbacks. The only state held here is the filter row's scroll position.
 * Every visible label calls visitText with one string per supported language, and colors come from
 * optioColors. FilterChip and SummaryCell are private building blocks used only by the public
 * composables.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.theme.optioColors

/**
 * Shows a title, an employee and date line, and two buttons on the right. Toggling the view and
 * refreshing are left to the caller through onToggleMap and onRefresh.
 */
@Composable
fun RouteDayHeader(
    routeDay: OperationRouteDayDto,
    isLoading: Boolean,
    showMap: Boolean,
    onToggleMap: () -> Unit,
    onRefresh: () -> Unit
) {
    val colors = optioColors()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all width the buttons leave over, so the buttons keep
        // their natural size and a long name is cut with an ellipsis instead.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = visitText("День маршрута", "Маршрут күні", "Route day", "Rota günü"),
                color = colors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black
            )
            // A blank employeeName falls back to employeeId, so a route day with an empty name and
            // id "E17" reads "E17 · " followed by the date.
            Text(
                text = "${routeDay.employeeName.ifBlank { routeDay.employeeId }} · ${routeDay.date}",
                color = colors.textSecondary,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The label names the view a click switches to: while the map is shown it reads List,
            // otherwise Map.
            OutlinedButton(onClick = onToggleMap) {
                Text(
                    if (showMap) visitText("Список", "Тізім", "List", "Liste")
                    else visitText("Карта", "Карта", "Map", "Harita"),
                    maxLines = 1
                )
            }
            // While isLoading is true the button is disabled and shows "...", so no second refresh
            // can start until the caller clears the flag.
            Button(
                onClick = onRefresh,
                enabled = !isLoading,
                colors = ButtonDefaults.buttonColors(containerColor = colors.accent)
            ) {
                Text(
                    text = if (isLoading) "..." else visitText("Обновить", "Жаңарту", "Refresh", "Yenile"),
                    color = Color.White,
                    maxLines = 1
                )
            }
        }
    }
}

@Composable
fun RouteDaySummary(routeDay: OperationRouteDayDto) {
    val colors = optioColors()
    // The four cells read the day's snapshot: the server's counts, raised to the stops' own tally.
    val s = routeDay.toRouteDayUiSnapshot(currentLocation = null)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The percent is rounded and held within 0..100, so 66.6 shows as "67%".
        SummaryCell(
            value = "${s.progressPercent}%",
            label = visitText("Прогресс", "Ілгерілеу", "Progress", "İlerleme"),
            color = colors.success,
            modifier = Modifier.weight(1f)
        )
        SummaryCell(
            value = s.planned.toString(),
            label = visitText("План", "Жоспар", "Plan", "Plan"),
            color = colors.textPrimary,
            modifier = Modifier.weight(1f)
        )
        SummaryCell(
            value = s.completed.toString(),
            label = visitText("Факт", "Нақты", "Actual", "Gerçek"),
            color = colors.success,
            modifier = Modifier.weight(1f)
        )
        SummaryCell(
            value = s.skipped.toString(),
            label = visitText("Пропущено", "Өткізіп жіберілді", "Skipped", "Atlandı"),
            color = colors.warning,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Draws one chip per entry in the given order. A chip is highlighted when it equals
 * selectedFilter, so duplicate entries would all highlight together.
 */
@Composable
fun RouteDayFilters(
    filters: List<RouteDayStopFilter>,
    selectedFilter: RouteDayStopFilter,
    onSelect: (RouteDayStopFilter) -> Unit
) {
    // horizontalScroll lets the chips run past the screen width instead of being squeezed.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        filters.forEach { filter ->
            FilterChip(
                title = filter.localizedTitle(),
                selected = filter == selectedFilter,
                onClick = { onSelect(filter) }
            )
        }
    }
}

@Composable
private fun FilterChip(title: String, selected: Boolean, onClick: () -> Unit) {
    val colors = optioColors()
    // A corner radius far larger than the chip height is clamped to half the height, which gives a
    // pill shape at any text size.
    val shape = RoundedCornerShape(999.dp)
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = shape,
        color = if (selected) colors.accent.copy(alpha = 0.16f) else colors.cardStrong,
        border = BorderStroke(1.dp, if (selected) colors.accent else colors.border)
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = if (selected) colors.accent else colors.textSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * The caller's modifier carries weight(1f), so the four cells in RouteDaySummary split the row
 * evenly.
 */
@Composable
private fun SummaryCell(value: String, label: String, color: Color, modifier: Modifier) {
    val colors = optioColors()
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = colors.cardStrong,
        border = BorderStroke(1.dp, colors.border)
    ) {
        Column(
            modifier = Modifier.padding(9.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // maxLines = 1 on both texts keeps every cell one line tall, so the row stays even.
            Text(value, color = color, fontSize = 16.sp, fontWeight = FontWeight.Black, maxLines = 1)
            Text(label, color = colors.textSecondary, fontSize = 11.sp, maxLines = 1)
        }
    }
}
