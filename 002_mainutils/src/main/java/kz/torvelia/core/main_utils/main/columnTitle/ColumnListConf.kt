/*
 * Shows the dashboard metric catalog as a scrollable list grouped by category, with one checkbox
 * row per metric. ColumnListConf groups dashboardMetricCatalog by category, then emits a header
 * item for each category followed by a row item for each of its metrics. MetricCategoryHeader and
 * MetricSelectionRow only draw what they are given. Selection lives entirely in selectedConfig:
 * each row recomputes checked from it on every composition and keeps no state of its own.
 */
package kz.torvelia.core.main_utils.main.columnTitle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.main.DashboardMetricCategory
import kz.torvelia.core.main_utils.main.DashboardMetricDefinition
import kz.torvelia.core.main_utils.main.dashboardMetricCatalog
import kz.torvelia.core.main_utils.main.localizedDescription
import kz.torvelia.core.main_utils.main.localizedTitle
import kz.torvelia.core.main_utils.main.dashboard.CardTitle
import kz.torvelia.core.main_utils.main.dashboard.dashedBorderOutside
import kz.torvelia.core.theme.optioColors

@Composable
fun ColumnListConf(modifier: Modifier, selectedConfig: List<String>, onToggleMetric: (String) -> Unit = {}) {
    val colors = optioColors()
    // groupBy keeps categories in the order they first appear in the catalog, and keeps metrics in
    // catalog order within each group, so the list follows the catalog; the grouping is redone on
    // every recomposition.
    val groupedMetrics = dashboardMetricCatalog.groupBy { it.category }


    Column(
        modifier = modifier
            .padding(3.dp)
            .fillMaxWidth()
            .dashedBorderOutside(color = colors.borderStrong.copy(alpha = 0.5f))
    ) {
        CardTitle(
            localizedUiText(
                "Каталог данных",
                "Деректер каталогы",
                "Data catalog",
                "Veri kataloğu"
            )
        )
        Spacer(Modifier.height(8.dp))

        // fillMaxSize makes the card take the height left under the title and spacer, which gives
        // the LazyColumn a bounded area to scroll in.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.card, RoundedCornerShape(12.dp))
                .border(
                    width = 1.dp,
                    color = colors.border,
                    shape = RoundedCornerShape(12.dp)
                )
        ) {
            LazyColumn(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keys from category.name and metric.key share one LazyColumn key space, so they
                // must all be distinct across headers and rows; a duplicate key makes LazyColumn
                // throw.
                groupedMetrics.forEach { (category, metrics) ->
                    item(key = category.name) {
                        MetricCategoryHeader(category)
                    }

                    items(metrics, key = { it.key }) { metric ->
                        val checked = metric.backendColumn?.let(selectedConfig::contains) ?: false
                        MetricSelectionRow(
                            metric = metric,
                            checked = checked,
                            // The row reports the metric's title, the form selectedConfig holds.
                            onToggle = { onToggleMetric(metric.title) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun MetricCategoryHeader(category: kz.torvelia.core.main_utils.main.DashboardMetricCategory) {
    val colors = optioColors()
    // The category title is drawn in the accent color above its muted description, with 2 dp
    // between them.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = category.localizedTitle,
            color = colors.accent,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = category.localizedDescription,
            color = colors.textMuted,
            fontSize = 12.sp,
            lineHeight = 16.sp
        )
    }
}

@Composable
private fun MetricSelectionRow(
    metric: DashboardMetricDefinition,
    checked: Boolean,
    onToggle: () -> Unit
) {
    val colors = optioColors()
    // Checked rows get an accent tint and a stronger border. The tint is more transparent in dark
    // theme (alpha 0.32) than in light theme (0.72). Unchecked rows use cardStrong at half
    // opacity.
    val background = if (checked) {
        colors.accentSoft.copy(alpha = if (colors.isDark) 0.32f else 0.72f)
    } else {
        colors.cardStrong.copy(alpha = 0.5f)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(background, RoundedCornerShape(10.dp))
            .border(
                width = 1.dp,
                color = if (checked) colors.borderStrong else colors.border,
                shape = RoundedCornerShape(10.dp)
            )
            .clickable(onClick = onToggle)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = { onToggle() },
            colors = CheckboxDefaults.colors(
                checkedColor = colors.accent,
                uncheckedColor = colors.textMuted,
                checkmarkColor = colors.panel
            )
        )
        Column(
            modifier = Modifier.padding(top = 3.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            Text(
                text = metric.localizedTitle,
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = metric.localizedDescription,
                color = colors.textSecondary,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
            Text(
                text = localizedUiText(
                    "Источник: {source} • Виджет: {widget}",
                    "Дереккөз: {source} • Виджет: {widget}",
                    "Source: {source} • Widget: {widget}",
                    "Kaynak: {source} • Bileşen: {widget}",
                    "source" to metric.source,
                    "widget" to metric.defaultWidget.localizedTitle
                ),
                color = colors.textMuted,
                fontSize = 11.sp,
                lineHeight = 14.sp
            )
        }
    }
}
