/*
 * Renders the panel that lists the metric titles chosen for a dashboard widget, or a centred hint
 * when nothing is chosen. ColumnSelectedInfo draws the dashed outer frame and heading, then inside
 * a bordered box picks between EmptySelectedState and a lazy list of SelectedMetricCard rows. Each
 * card resolves its title string through dashboardMetricByTitle and shows the localized title,
 * category and description when a metric is found, falling back to the raw string otherwise. The
 * panel keeps no state; the caller owns selectedConfig and recomposes it when the selection
 * changes.
 */
package kz.torvelia.core.main_utils.main.columnTitle

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.main.dashboardMetricByTitle
import kz.torvelia.core.main_utils.main.localizedDescription
import kz.torvelia.core.main_utils.main.localizedTitle
import kz.torvelia.core.main_utils.main.dashboard.CardTitle
import kz.torvelia.core.main_utils.main.dashboard.dashedBorderOutside
import kz.torvelia.core.theme.optioColors

/**
 * The modifier from the caller goes first in the chain, so any size or weight it carries bounds
 * the whole panel, including the scrolling list inside.
 */
@Composable
fun ColumnSelectedInfo(
    modifier: Modifier,
    selectedConfig: List<String>
) {
    val colors = optioColors()

    // Padding comes before the dashed border in the chain, so the border is drawn around the area
    // left after the 3dp inset rather than at the caller's outer edge.
    Column(
        modifier = modifier
            .padding(3.dp)
            .fillMaxWidth()
            .dashedBorderOutside(color = colors.borderStrong.copy(alpha = 0.5f)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CardTitle(
            localizedUiText(
                ru = "Выбранные метрики",
                kk = "Таңдалған метрикалар",
                en = "Selected metrics",
                tr = "Seçili metrikler"
            )
        )
        Spacer(Modifier.height(8.dp))

        // fillMaxSize makes the box take all space left under the heading, giving the LazyColumn a
        // bounded height to scroll in and letting the empty hint centre vertically.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.card, RoundedCornerShape(12.dp))
                .border(
                    BorderStroke(
                        1.dp,
                        colors.border
                    ),
                    RoundedCornerShape(12.dp)
                )
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // An empty selection shows the hint instead of an empty list, so the box never looks
            // blank.
            if (selectedConfig.isEmpty()) {
                EmptySelectedState()
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each title string is its own key, so titles in selectedConfig must be
                    // distinct, because LazyColumn rejects duplicate keys; stable keys also keep
                    // each card's identity when the list is reordered.
                    items(
                        selectedConfig,
                        key = { it }
                    ) { title ->
                        SelectedMetricCard(title)
                    }
                }
            }
        }
    }
}

/**
 * Centred two-line hint shown only while nothing is selected, with a bold heading and a smaller
 * secondary line.
 */
@Composable
private fun EmptySelectedState() {
    val colors = optioColors()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = localizedUiText(
                    ru = "Выберите данные слева",
                    kk = "Сол жақтан деректерді таңдаңыз",
                    en = "Select data on the left",
                    tr = "Soldan veri seçin"
                ),
                color = colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = localizedUiText(
                    ru = "Здесь появятся метрики, из которых будет собран виджет дашборда.",
                    kk = "Дашборд виджеті құрылатын метрикалар осы жерде пайда болады.",
                    en = "Metrics used to build the dashboard widget will appear here.",
                    tr = "Pano bileşenini oluşturacak metrikler burada görünür."
                ),
                color = colors.textSecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )
        }
    }
}

@Composable
private fun SelectedMetricCard(title: String) {
    val colors = optioColors()
    // The lookup runs on every recomposition of the card and yields null when no known metric has
    // this title.
    val metric = dashboardMetricByTitle(title)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.cardStrong, RoundedCornerShape(10.dp))
            .border(
                BorderStroke(1.dp, colors.border),
                RoundedCornerShape(10.dp)
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // For an unresolved title such as "Foo", the card shows just "Foo" with no category or
        // description lines.
        Text(
            text = metric?.localizedTitle ?: title,
            color = colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Category and description come only from a resolved metric, so unknown titles get a
        // one-line card.
        if (metric != null) {
            Text(
                text = metric.category.localizedTitle,
                color = colors.accent,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = metric.localizedDescription,
                color = colors.textSecondary,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
        }
    }
}
